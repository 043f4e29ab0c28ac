package com.melrolix.hd.tools.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared thread pool of the tools; ThreadPoolListener stops it when the application shuts down.
 */
public class ThreadPool {

	private static final ExecutorService service = Executors.newCachedThreadPool();

	/**
	 * Runs the handler's work on the shared pool.
	 */
	public static void execute(ThreadHandler handler) {
		service.execute(handler::handler);
	}

	public static void stopService() {
		service.shutdown();
	}
}
