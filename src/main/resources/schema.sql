-- The tables that DorvaRel's SQL names. Native userids count up from 1, foreign ones down from -1:
-- the code tells a native recipient from a foreign one by userid > 0.
CREATE TABLE logincredentialstable(userid serial PRIMARY KEY, username varchar UNIQUE NOT NULL, password varchar NOT NULL);
CREATE TABLE personalinfotable(userid integer PRIMARY KEY, fname varchar, lname varchar, contactno bigint);
CREATE SEQUENCE foreignuserid AS integer INCREMENT -1;
CREATE TABLE foreignuserstable(userid integer PRIMARY KEY DEFAULT nextval('foreignuserid'), username varchar UNIQUE NOT NULL);
CREATE TABLE mailcollectiontable(msgid serial PRIMARY KEY, fromid integer, foreignwriter integer, receipientid serial, sub varchar, message varchar);
CREATE TABLE receipientdetailstable(receipientid integer, userid integer, foreignreceipient integer);
CREATE TABLE userchatdetailstable(userid integer, inorout varchar, msgid integer);
