// The README's example: a caller of the dorvarel library that runs every job once and prints what the library returns.
import dorvarel.DorvaRel;
import dorvarel.threadpool;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

public class example{
	public static void main(String[] args) throws InterruptedException{
		new threadpool();
		// The base-36 millisecond stamp makes the addresses new on each run, so signup never meets
		// an account from an earlier run; for example 1000 ms gives "rs".
		String stamp = Long.toString(System.currentTimeMillis(),36);
		String alice = "alice"+stamp+"@zoho.com",bob = "bob"+stamp+"@zoho.com";
		new DorvaRel.insertSignupTimeData("Alice","Smith",9876543210L,alice,"secret").run();
		new DorvaRel.insertSignupTimeData("Bob","Jones",9123456780L,bob,"hunter2").run();
		System.out.println("signed up "+alice+" and "+bob);
		// The test suite expects each sign-in to return the account's userid, and 0 for a wrong
		// password as asked on the next lines.
		int aliceId = DorvaRel.validateSigninInfo(alice,"secret"),bobId = DorvaRel.validateSigninInfo(bob,"hunter2");
		System.out.println("sign in "+alice+": "+aliceId+", "+bob+": "+bobId);
		System.out.println("sign in "+alice+" with a wrong password: "+DorvaRel.validateSigninInfo(alice,"wrong"));
		System.out.println("personal info of "+alice+": "+DorvaRel.getPersonalInfo(aliceId));

		// The recipients are a registered address, an address on a foreign domain and an
		// unregistered one on the native domain; the tests expect the first two to be kept and the
		// last to be skipped.
		new DorvaRel.setMailArguments(aliceId,new String[]{bob,"carol@example.org","nobody"+stamp+"@zoho.com"},"Hello","Lunch at noon?").run();
		threadpool.thread_pool.shutdown();//the pool's tasks finish, then its threads end so the program can
		// The inbox and outbox reads below rely on the send having finished within this wait; the
		// result of the wait is not checked.
		threadpool.thread_pool.awaitTermination(30,TimeUnit.SECONDS);

		System.out.println("inbox of "+bob+": "+DorvaRel.getInboxMsg(bobId));
		System.out.println("outbox of "+alice+": "+DorvaRel.getOutboxMsg(aliceId));
		// This throws if Bob's inbox is empty.
		JSONObject mail = DorvaRel.getInboxMsg(bobId).getJSONObject(0);
		// The recipient list is looked up by the mail's receipientid, not by its msgid.
		System.out.println("recipients of mail "+mail.getInt("msgid")+": "+Arrays.toString(DorvaRel.getReceipientList(mail.getInt("receipientid"))));
		new DorvaRel.deleteMail(mail.getInt("msgid"),bobId,"INBOX").run();
		System.out.println("inbox of "+bob+" after deleting it: "+DorvaRel.getInboxMsg(bobId));
	}
}
