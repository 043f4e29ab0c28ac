/*
 * Polls entity queues in turn and passes the first non-blank message, wrapped in an EntityBean, to
 * an IQueueHandle, sleeping after a pass that finds none. Queue names and messages come from the
 * HttpsqsEntityManager client; a shared rotating index, moved only in synchronized code, picks the
 * next queue for every calling thread. A per-queue count of reads in progress is capped by an
 * optional entity_max_ property, and a background thread logs the counts every second.
 */
package com.melrolix.hd.tools.net.httpsqs;

import com.melrolix.common.config.GlobalConfig;
import com.melrolix.hd.tools.net.httpsqs.client.AsynHttpsqsHandle;
import com.melrolix.hd.tools.net.httpsqs.client.HttpsqsBaseClient;
import com.melrolix.hd.tools.net.httpsqs.client.HttpsqsException;
import com.melrolix.hd.tools.net.httpsqs.client.HttpsqsQueueClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsynEntityHttpsqsHandle extends AsynHttpsqsHandle {
	private static Logger logger = LoggerFactory.getLogger(AsynEntityHttpsqsHandle.class);
	private static volatile AsynEntityHttpsqsHandle aysnHandle;
	private HttpsqsQueueClient manager;
	private static final int DEFUAL_LOOP=2;
	private int loopNumber;
	/**
	 * Number of reads in progress per queue name. It goes up when a queue is picked and down when
	 * the queue gave no message or in the finally block.
	 */
	private volatile Map<String, Integer> queueCurrNumMap = Collections.synchronizedMap(new HashMap<String, Integer>());
	/**
	 * Position of the next queue to try; shared by all threads and wrapped to 0 in
	 * getCurrQueueName.
	 */
	private volatile int queueIndex = 0;

	@Override
	protected void init(String head) {
		try {
			// Keys carry the prefix passed to init, e.g. entity_threadNum; a missing or unreadable
			// value leaves the inherited setting unchanged.
			int threadNum = GlobalConfig.getIntegerProperty("httpsqs", head+"threadNum");
			this.setThreadNum(threadNum);
		} catch (Exception e) {
			logger.warn("httpsqs no properties threadNum , user defual " + this.getDefualThreadnum());
		}

		try {
			int sleepTime = GlobalConfig.getIntegerProperty("httpsqs", head+"sleepTime");
			this.setSleepTime(sleepTime);
		} catch (Exception e) {
			logger.warn("httpsqs no properties sleepTime , user defual " + this.getDefualSleeptime());
		}
		try {
			loopNumber = GlobalConfig.getIntegerProperty("httpsqs", head+"loopNumber");
			// A negative loop count falls back to 2; zero is kept and still allows one pick,
			// because the loop tests its bound after the body.
			if(loopNumber<0)
			{
				loopNumber=DEFUAL_LOOP;	
			}
		} catch (Exception e) {
			logger.warn("httpsqs no properties loop number , user defual " + DEFUAL_LOOP);
			loopNumber=DEFUAL_LOOP;
		}
		Thread thread = new Thread(new SystemOut());
		thread.start();
	}

	public static AsynEntityHttpsqsHandle install() {
		if (aysnHandle == null) {
			aysnHandle = new AsynEntityHttpsqsHandle("entity_",
					HttpsqsEntityManager.instance());
		}
		return aysnHandle;
	}

	protected AsynEntityHttpsqsHandle(String head, HttpsqsQueueClient manager) {
		super(head, (HttpsqsBaseClient) null);
		this.manager = manager;
	}

	@Override
	public void queueHandle(IQueueHandle handle) {
		String queueName =null;
		try{
		String value = null;
		int index = 0;
		String[] allQueue = manager.getAllQueue();
		boolean runFlag = false;
		if (allQueue != null && allQueue.length > 0) {
			// Bound on queue picks per call, e.g. loopNumber 2 with 3 queues allows up to 6 picks
			// before sleeping.
			int max = loopNumber * allQueue.length;
			do {
				index++;
				try {
					queueName = this.getCurrQueueName(allQueue);
				} catch (Exception e) {
					// A queue at its read limit is skipped; continue jumps to the loop test, so
					// the refused pick still counts toward max.
					continue;
				}
				value = this.manager.getMsg(queueName);
				if (StringUtils.isNotBlank(value)) {
					EntityBean bean = new EntityBean();
					bean.setQueneName(queueName);
					bean.setData(value);
					handle.handle(bean);
					runFlag = true;
					break;
				}
				// A queue that gave no message is released before the next one is picked.
				this.clearQueue(queueName);
				// Clearing the name stops the finally block from lowering this queue's count a
				// second time.
				queueName = null;
			} while (StringUtils.isBlank(value) && index < max);
			if (!runFlag) {
				sleep();
			}
		} else {
			logger.warn("handle httpsqs no queue");
		}
		}catch(Exception e){
			logger.error("handle httpsqs error ", e);
			sleep();
		}finally{
			// Lowers the count of the queue picked last, if a name is still held.
			this.clearQueue(queueName);
		}
	}
	private void addQueueName(String queueName)
	{
		if(queueCurrNumMap.containsKey(queueName))
		{
			this.queueCurrNumMap.put(queueName, queueCurrNumMap.get(queueName)+1);
		}else
		{
			queueCurrNumMap.put(queueName, 1);
		}
	}
	/**
	 * Throws READ_MAX_ERROR once the count is above the queue's limit. A queue seen for the first
	 * time starts at 0.
	 */
	private void checkQueueName(String queueName) throws HttpsqsException
	{
		if(this.queueCurrNumMap.containsKey(queueName))
		{
			int value =queueCurrNumMap.get(queueName); 
			int max =this.getReadMax(queueName);
			if(value>this.getReadMax(queueName))
			{
				throw new HttpsqsException("QueueName is "+queueName+", Read max is "+max+", and current number is "+value,HttpsqsException.ERROR.READ_MAX_ERROR);
			}
		}else
		{
			queueCurrNumMap.put(queueName, 0);
		}
	}
	/**
	 * Decrements a queue's count but never below 0; a name not yet in the map is ignored.
	 */
	private synchronized void clearQueue(String queueName)
	{
		if(this.queueCurrNumMap.containsKey(queueName))
		{
			Integer intNum =queueCurrNumMap.get(queueName)-1;
			if(intNum<0)
			{
				intNum=0;
			}
			this.queueCurrNumMap.put(queueName,intNum);
		}
	}
	/**
	 * Round robin: takes the name at the index and advances it before checking the limit, so a
	 * refused queue is still passed over on the next pick. Resetting when the index is at or past
	 * the length also covers a queue list that shrank since the last call.
	 */
	private synchronized String getCurrQueueName(String[] allQueue) throws HttpsqsException {
		if (queueIndex >= allQueue.length) {
			queueIndex = 0;
		}
		String queueName = allQueue[queueIndex];
		queueIndex++;
		this.checkQueueName(queueName);
		this.addQueueName(queueName);
		return queueName;
	}
	class SystemOut implements Runnable {
		public void run() {
			while (AsynEntityHttpsqsHandle.this.run) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				logger.info(" Now threadpool is run " + queueCurrNumMap);
			}
		}
	}

	/**
	 * Limit of concurrent reads for a queue; a negative or missing entity_max_ value gives
	 * Integer.MAX_VALUE, so no limit applies in practice.
	 */
	private int getReadMax(String queueName) {
		try{
		int value = GlobalConfig.getIntegerProperty("httpsqs", "entity_max_"
				+ queueName);
		return value>=0?value:Integer.MAX_VALUE;
		}catch(Exception e)
		{
			return Integer.MAX_VALUE;
		}
	}

}
