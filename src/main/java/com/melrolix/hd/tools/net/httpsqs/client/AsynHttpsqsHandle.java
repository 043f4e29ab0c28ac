/*
 * Runs a fixed pool of worker threads that pull messages from a queue or a client and pass them to
 * a handler. Construction reads per-head threadNum and sleepTime settings, replaces non-positive
 * values with 20 threads and 1 second, builds the pool and registers the instance in a static set.
 * Workers pause for sleepTime seconds after an empty reply or an error. stopService clears the run
 * flag of each initialised registered handle, waits one sleep period and shuts its pool down.
 */
package com.melrolix.hd.tools.net.httpsqs.client;

import com.melrolix.common.config.GlobalConfig;
import com.melrolix.hd.tools.net.httpsqs.IHandle;
import com.melrolix.hd.tools.net.httpsqs.IQueueHandle;
import com.melrolix.hd.tools.queue.IQueue;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AsynHttpsqsHandle {
	private static Logger logger = LoggerFactory.getLogger(AsynHttpsqsHandle.class);
	private int threadNum = DEFUAL_THREADNUM;
	private int sleepTime = DEFUAL_SLEEPTIME;
	private static final int DEFUAL_THREADNUM = 20;
	private static final int DEFUAL_SLEEPTIME = 1;
	private HttpsqsBaseClient manager;
	private IQueue queue;
	private ExecutorService service;
	/**
	 * Volatile so that the false written by stopOne is seen by every worker loop, which checks it
	 * before each poll.
	 */
	protected volatile boolean run = true;
	private boolean init = false;
	private boolean warn = false;

	/**
	 * init must run before check so that configured values are validated before the pool is sized.
	 * Only one of queue and manager is set, and getMsg uses queue when it is present.
	 */
	protected AsynHttpsqsHandle(String head,IQueue queue) {
		init(head);
		check();
		addService();
		init = true;
		this.queue = queue;
	}
	protected AsynHttpsqsHandle(String head,HttpsqsBaseClient manager) {
		init(head);
		check();
		addService();
		init = true;
		this.manager = manager;
	}

	protected void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}

	protected void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	protected void check() {
		if (threadNum <= 0) {
			threadNum = getDefualThreadnum();
		}
		if (sleepTime <= 0) {
			sleepTime = getDefualSleeptime();
		}
		service = Executors.newFixedThreadPool(threadNum);
	}
	
	/**
	 * Each key joins head and property name, so head "order" reads "orderthreadNum". A failed
	 * lookup keeps the field's current value.
	 */
	protected void init(String head) {
		try {
			int threadNum = GlobalConfig.getIntegerProperty("httpsqs",head+"threadNum");
			setThreadNum(threadNum);
		} catch (Exception e) {
			logger.warn("httpsqs no properties threadNum , user defual "+ getDefualThreadnum());
		}
		
		try {
			int sleepTime = GlobalConfig.getIntegerProperty("httpsqs",head+"sleepTime");
			setSleepTime(sleepTime);
		} catch (Exception e) {
			logger.warn("httpsqs no properties sleepTime , user defual "+ getDefualSleeptime());
		}
	}
	
	public void handle(final IHandle handle){
		for (int i = 0; i < threadNum; i++) {
			service.execute(new Runnable() {
				@Override
				public void run() {
					while (run) {
						try {
							String value = getMsg();
							// Blank covers null, empty and whitespace-only replies, and sleeping
							// here keeps idle workers from spinning.
							if(StringUtils.isBlank(value)){
								if(warn){
									logger.warn("handle httpsqs no data");
								}
								sleep();
							}else{
								handle.handle(value);
							}
						} catch (Exception e) {
							logger.error("handle httpsqs error ",e);
							sleep();
						}
					}
				}
			});
		}
	}
	
	private String getMsg() throws Exception{
		if(queue != null){
			return queue.getMsg();
		}
		return manager.getMsg();
	}
	public void handle(final IQueueHandle handle){
		for (int i = 0; i < threadNum; i++) {
			service.execute(new Runnable() {
				@Override
				public void run() {
					while (run) {
						queueHandle(handle);
					}
				}
			});
		}
	}
	
	// hook for subclasses; called repeatedly while the service runs
	protected void queueHandle(IQueueHandle handle){
		
	}

	protected void sleep() {
		try {
			Thread.sleep(sleepTime * 1000);
		} catch (InterruptedException e) {}
	}

	protected static int getDefualThreadnum() {
		return DEFUAL_THREADNUM;
	}

	protected static int getDefualSleeptime() {
		return DEFUAL_SLEEPTIME;
	}

	/**
	 * Clearing run before the pause lets sleeping workers wake and leave their loops, and shutdown
	 * then accepts no new tasks.
	 */
	private void stopOne() {
		try {
			run = false;
			sleep();
			service.shutdown();
		} catch (Exception e) {
			logger.error("stop service error", e);
		}
	}

	private static volatile Set<AsynHttpsqsHandle> handleSet = ConcurrentHashMap.newKeySet();

	private void addService() {
		handleSet.add(this);
	}

	public static void stopService() {
		if (!handleSet.isEmpty()) {
			for (AsynHttpsqsHandle aysnHandle : handleSet) {
				if (aysnHandle.init) {
					logger.info(" Stop service " + aysnHandle.getClass());
					aysnHandle.stopOne();
				}
			}
		} else {
			logger.warn(" No is service run! ");
		}
	}

}
