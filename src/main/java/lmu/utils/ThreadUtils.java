/*
 * Helpers that run work on several threads and wait for it. waitUntilFinished optionally starts a
 * collection of threads and then polls their isAlive state every sleep_time milliseconds, either
 * in the calling thread or, when not blocking, in a separate ThreadWaiter thread. Once no thread
 * is alive it calls the callback. runLambdas builds num_threads IteratorThreads that pull elements
 * from one shared iterator and passes them to waitUntilFinished with start set. runWithTimeOut
 * runs a Supplier in its own thread and stops that thread once the timeout has passed.
 */
package lmu.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.function.Supplier;

import org.apache.logging.log4j.Logger;

public class ThreadUtils {
	public static abstract class CancellableThread extends Thread {
		abstract public  void cancel();
	}
	
	public interface ThreadsFinishedCallback {
		void ready(Collection<? extends Thread> threads);
	}
	
	public static void waitUntilFinished(Collection<? extends Thread> threads){
		waitUntilFinished(threads,null);
	}
	
	public static void waitUntilFinished(Collection<? extends Thread> threads, ThreadsFinishedCallback callback){
		waitUntilFinished(threads,false,callback);
	}
	
	public static void waitUntilFinished(Collection<? extends Thread> threads, boolean start){
		waitUntilFinished(threads, start,null);
	}

	public static void waitUntilFinished(Collection<? extends Thread> threads, boolean start, ThreadsFinishedCallback callback){
		// The default polling interval is 500 milliseconds.
		waitUntilFinished(threads,start,500,callback);
	}	
	
	public static void waitUntilFinished(Collection<? extends Thread> threads, boolean start, int sleep_time){
		waitUntilFinished(threads,start,sleep_time,null);
	}
	
	static class ThreadWaiter extends Thread{
		boolean start;
		Collection<? extends Thread> threads;
		int sleep_time;
		ThreadsFinishedCallback callback;
		ThreadWaiter(Collection<? extends Thread> threads, boolean start, int sleep_time, ThreadsFinishedCallback callback){
			this.start = start;
			this.threads = threads;
			this.sleep_time = sleep_time;
			this.callback = callback;
		}
		/**
		 * in_thread only selects how the sleep is called; the polling is the same whether the
		 * caller or this thread runs it.
		 */
		public void doit(boolean in_thread){
			if(start)
				for(Thread t:threads){
					t.start();
				}
			int last_alive_state = threads.size();
			boolean running = true;
						
			// Each pass stops at the first thread still alive; the loop ends only when a full scan
			// finds none alive.
			while(running){
				running = false;
				for(Thread t:threads)
					if(t.isAlive()){
						running = true;
						break;
					}
				if(!running) break;
				try {
					if(!in_thread)
						Thread.sleep(sleep_time);
					else this.sleep(sleep_time);
				} catch (InterruptedException e) {
					// the threads still run, so the callback is not told they finished
					Thread.currentThread().interrupt();
					return;
				}
			}
			if(callback != null)
				callback.ready(threads);	
		}
		
		@Override
		public void run(){
			doit(true);
		}
	}
	
	
	@FunctionalInterface 
	public interface DataHandlerFactory<E>  {
		public DataHandler<E> createHandler();
	}
	
	@FunctionalInterface 
	public interface DataHandler<E> {
		public void handle(E data);
	}
	
	/**
	 * Several instances share one iterator and drain it concurrently, each handling whatever
	 * elements it obtains until the iterator is exhausted.
	 */
	public static class IteratorThread extends Thread{
		Logger log = LogConfig.getLogger();
		int nprocessed =0;
		Iterator it;
		DataHandler handler;
		int report_after_n;
		public IteratorThread(Iterator it, DataHandler handler,int report_after_n){
			this.it = it;
			this.handler = handler;
			this.report_after_n = report_after_n;
		}
		public void run(){
			if(report_after_n > 0) log.info("lambda thread %s started",getId());
			while(true){
				Object data = null;
				// hasNext and next sit in one block locked on the shared iterator, so two threads
				// can't both see the last element as available and then race for it.
				synchronized (it) {
					if(! it.hasNext()) break;
					data = it.next();
				}
				// Null elements are skipped and are not counted in nprocessed.
				if(data == null) continue;
				
				handler.handle(data);
				// A report_after_n of zero or less turns off all progress logging, and the count
				// only advances while reporting is on.
				if(report_after_n >0 && (++nprocessed % report_after_n == 0)){
					log.info("%s processed %d data sets",getId(),nprocessed);
				}
			} 
			if(report_after_n >0) log.info("%s finished processed %d data sets",getId(),nprocessed);
		}
		
	}
	
	public static <E> void runLambdas(Collection<E> data, DataHandler<E> function, int num_threads) {
		Iterator<E> it = data.iterator(); 	
		// Defaults are a sleep time of 0, blocking, no progress logging and no callback.
		runLambdas(it, function, num_threads,0,true,-1,null);
	}
	
	public static <E> void runLambdas(Iterator<E> it, DataHandler<E> function, int num_threads) {
		runLambdas(it, function, num_threads,0,true,-1,null);
	}
	
	public static <E> void runLambdas(Collection<E> data, DataHandler<E> function, int num_threads,
			int sleep_time, boolean blocking, int report_after_n,
			ThreadsFinishedCallback callback) {
		Iterator<E> it = data.iterator();
		runLambdas(it, function, num_threads, sleep_time, blocking, report_after_n, callback);
	}
	
	/**
	 *  generic helper method to run the DataHandler in many threads
	 * 
	 * @param data
	 * @param function
	 * @param num_threads
	 * @param sleep_time
	 * @param blocking
	 * @param report_after_n	report after processing the given number of data elements
	 * @param callback
	 */
	public static <E> void runLambdas(Iterator<E> data, DataHandler<E> function, int num_threads,
			int sleep_time, boolean blocking, int report_after_n,
			ThreadsFinishedCallback callback) {
		
		// Every thread gets the same handler instance, so it is called concurrently from all
		// threads; the factory variant below gives each thread its own handler.
		Vector<IteratorThread> threads =  new Vector<IteratorThread>();
		for(int i=0;i<num_threads;i++)
			threads.add(new IteratorThread(data,function,report_after_n));	
		
		waitUntilFinished(threads,true,sleep_time,blocking,callback);
	}
	
	
	public static <E> void runLambdas(Collection<E> data, DataHandlerFactory<E> factory, int num_threads,
			int sleep_time, boolean blocking, int report_after_n,
			ThreadsFinishedCallback callback) {
		Iterator<E> it = data.iterator();
		runLambdas(it,factory,num_threads,sleep_time,blocking,report_after_n,callback);
	}
	
	
	public static <E> void runLambdas(Iterator<E> data, DataHandlerFactory<E> factory, int num_threads,
			int sleep_time, boolean blocking, int report_after_n,
			ThreadsFinishedCallback callback) {
		
		Vector<IteratorThread> threads =  new Vector<IteratorThread>();
		// createHandler is called once per thread, on the calling thread, before any worker
		// starts.
		for(int i=0;i<num_threads;i++)
			threads.add(new IteratorThread(data,factory.createHandler(),report_after_n));	
		
		waitUntilFinished(threads,true,sleep_time,blocking,callback);
	}
	
	public static void waitUntilFinished(Collection<? extends Thread> threads, boolean start, int sleep_time, ThreadsFinishedCallback callback){
		waitUntilFinished(threads, start, sleep_time, true,callback);
	}
	
	public static void waitUntilFinished(Collection<? extends Thread> threads, boolean start, 
			int sleep_time, boolean blocking,ThreadsFinishedCallback callback){
	    
		ThreadWaiter tw = new ThreadWaiter(threads, start, sleep_time, callback);
		// When blocking, the wait loop runs in the caller; otherwise the ThreadWaiter thread
		// starts the workers itself when start is set, and this method returns at once.
		if(blocking)
			tw.doit(false);
		else tw.start();
	}
	
	static class RunnerThread<T> extends Thread {
		T result;
		Supplier<T> job;
		Exception error;
		RunnerThread(Supplier<T> job){
			this.job = job;
		}
		public void run(){
			try{
				// Only Exception subclasses are captured; an Error leaves error null.
				result = job.get();
			}catch(Exception e){
				error = e;
			}
		}
	}
	
	public static <T> T runWithTimeOut(Supplier<T> job, long timeout){
		return runWithTimeOut(job, timeout, null);
	}
	
	public static <T> T runWithTimeOut(Supplier<T> job, long timeout, T default_return_value){
		RunnerThread<T> rt = new RunnerThread<T>(job);
		rt.start();
		long start = System.currentTimeMillis();
		
		while(rt.isAlive()){
			long c =(System.currentTimeMillis()); 
			// Example: with a timeout of 100, the loop checks about every 10 ms and stops the job
			// on the first check at or past 100 ms elapsed.
			if(c-start >= timeout ){
				rt.stop();
				// A non-null default is returned at once on timeout and skips the error check
				// below; with a null default, whatever result is stored, possibly null, is
				// returned.
				if(default_return_value != null) return default_return_value;				
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt of the caller ends the wait without stopping the job; the current
				// result or error is then used.
				break;
			}
		}
		// An exception thrown by the job is rethrown in the caller, wrapped in a RuntimeException.
		if(rt.error != null)
			throw new RuntimeException(rt.error);
		return rt.result;
	}
	
}
