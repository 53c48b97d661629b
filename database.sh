#!/usr/bin/env bash
# Gets a PostgreSQL server answering on localhost:5432 for the user and password that the code connects with,
# then (re)creates the code's database, zoho_mail_database, empty with src/main/resources/schema.sql loaded.
# Installs Debian's postgresql package when its binaries are missing; the server is a throwaway cluster in /tmp.
set -euo pipefail
cd "$(dirname "$0")"
export PGPASSWORD='<db-password>' PGOPTIONS='-c client_min_messages=warning'
sql(){ psql -h localhost -p 5432 -U postgres -v ON_ERROR_STOP=1 -q "$@"; }
if ! sql -d postgres -c 'SELECT 1' >/dev/null 2>&1; then
	if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
		mkdir -p /etc/postgresql-common
		echo 'create_main_cluster = false' >>/etc/postgresql-common/createcluster.conf
		apt-get update -qq
		DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
	fi
	bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
	data=/tmp/dorvarel-pg-$(id -un)
	rm -rf "$data"
	mkdir -p "$data"
	as=()
	if [ "$(id -u)" = 0 ]; then as=(runuser -u postgres --); chown postgres "$data"; fi
	"${as[@]}" "$bin/initdb" -D "$data" -U postgres --auth=trust >/dev/null
	"${as[@]}" "$bin/pg_ctl" -D "$data" -l "$data/log" -o "-p 5432 -k /tmp -c listen_addresses=localhost" -w start >/dev/null
	sql -d postgres -c "ALTER USER postgres PASSWORD '$PGPASSWORD'"
fi
sql -d postgres -c 'DROP DATABASE IF EXISTS zoho_mail_database WITH (FORCE)' -c 'CREATE DATABASE zoho_mail_database'
sql -d zoho_mail_database -f src/main/resources/schema.sql
echo "database ready: zoho_mail_database on localhost:5432"
