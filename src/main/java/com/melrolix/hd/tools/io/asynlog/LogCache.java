/*
 * Buffers log objects of one class in an unbounded in-memory queue that a consumer such as
 * LogTimeTask drains in batches. Producers call addLogList. Single items go straight to the
 * class's business file from BusinessFileFactory once the queue holds maxqueue items, or while
 * flag is false and isLogFileflag is true. One instance exists per class, created through
 * newLogCache.
 */
package com.melrolix.hd.tools.io.asynlog;

import com.melrolix.hd.tools.io.business.BusinessFileFactory;
import com.melrolix.hd.tools.io.business.IBusinessFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogCache<T>{
	private static Logger logger = LoggerFactory.getLogger(LogCache.class);
	private LinkedBlockingQueue<T> linkQueue = null;
	private long maxqueue;
	private final long DEFUAL_MAXQUEUE = 1000000;
	public String LOGUUID = "logUUID";
	private boolean flag = true;
	private boolean isLogFileflag = true;


	private IBusinessFile business;

	private Class<T> zlass;

	private static Map<Class, LogCache> cacheMap = new HashMap<Class, LogCache>();

	/**
	 * Synchronized so that concurrent first calls for the same class share one cache in cacheMap.
	 */
	public static synchronized LogCache newLogCache(Class zlass) throws Exception{
		LogCache cache = cacheMap.get(zlass);
		if(cache==null){
			cache = new LogCache(zlass);
			cacheMap.put(zlass, cache);
		}
		return cache;
	}

	private LogCache(Class<T> zlass) throws Exception {
		this.zlass = zlass;
		logger.info("------"+this.zlass+" is start  init log container------");
		linkQueue = new LinkedBlockingQueue<T>();
		setMaxqueue(DEFUAL_MAXQUEUE);
		business = null;
		try{
			// If the factory fails, business stays null and saveToFile later discards overflow
			// items without error.
			business = BusinessFileFactory.newILogFile(zlass);
		}catch(Exception e){
			logger.warn("------"+this.zlass+" is init business file error------",e);
		}
		logger.info("------"+this.zlass+" is init log container end------");
	}

	/**
	 * @return the maxqueue
	 */
	public long getMaxqueue() {
		return maxqueue;
	}
	/**
	 * @param maxqueue the maxqueue to set
	 */
	public void setMaxqueue(long maxqueue) {
		// Zero or negative values fall back to DEFUAL_MAXQUEUE, one million.
		if(maxqueue > 0){
			this.maxqueue = maxqueue;
		}else{
			this.maxqueue = DEFUAL_MAXQUEUE;
		}
	}



	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public List<T> getLogListCache() {
		final int maxNum = 1000;
		List<T> list = new ArrayList<T>();
		int i = 0;
		T log = null;
		logger.info("---------------"+zlass+" all log size is :"+linkQueue.size());
		// Polls until the queue is empty or 1000 items are taken: with 2500 queued, successive
		// calls return 1000, 1000, 500, then an empty list.
		do{
			log = linkQueue.poll();
			if(log == null){
				return list;
			}else{
				list.add(log);
			}
		}while((++i)<maxNum);
		return list;
	}

	public void addLogList(List<T> logList) {
		// Unlike the single-item overload, this adds the whole list with no maxqueue check and
		// drops it when flag is false.
		if(flag){
			linkQueue.addAll(logList);
		}
	}

	/*
	 * 如果主队列已满，则将日志追加到文件中；如果 flag=false 并且 isLogFileflag=true，也将日志追加到文件中。
	 */
	public void addLogList(T t) {
		if (this.flag) {
			if (this.linkQueue.size() < this.maxqueue) {
				this.linkQueue.add(t);
			} else {
				saveToFile(t);
			}
		} else {
			if (this.isLogFileflag) {
				saveToFile(t);
			}
		}
	}

	/*
	 * 将日志写如文件。
	 */
    private void saveToFile(T t) {
        try {
            if (this.business != null) {
                this.business.saveObject(t);
            }
        }
        catch (Exception e) {
            // Failures are only logged, so callers of addLogList never see them.
            logger.error("Save " + t.getClass() + " to file error.", e);
        }
    }

    public int size() {
        return this.linkQueue.size();
    }

    public boolean isLogFileflag() {
		return isLogFileflag;
	}

	public void setLogFileflag(boolean isLogFileflag) {
		this.isLogFileflag = isLogFileflag;
	}

}
