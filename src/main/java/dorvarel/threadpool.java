/*
 * Holds a shared five-thread pool, created only when a threadpool is constructed.
 */
package dorvarel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class threadpool{
	public static ExecutorService thread_pool;
	
	public threadpool(){
		thread_pool = Executors.newFixedThreadPool(5);
	}
}
