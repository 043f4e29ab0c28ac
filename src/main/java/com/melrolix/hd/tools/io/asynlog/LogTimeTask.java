/*
 * Consumer loop that repeatedly takes up to 1000 logs from a LogCache and passes them to the
 * facade's saveLog. If saving throws anything, the batch goes to the class's business file
 * instead. The factory caches that file per class, so it is the same one the cache uses. An empty
 * batch makes the thread sleep sleepTime seconds before polling again.
 */
package com.melrolix.hd.tools.io.asynlog;

import com.melrolix.hd.tools.io.business.BusinessException;
import com.melrolix.hd.tools.io.business.BusinessFileFactory;
import com.melrolix.hd.tools.io.business.IBusinessFile;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogTimeTask<T> implements Runnable{
	private static final Logger logger = LoggerFactory.getLogger(LogTimeTask.class);
	private ILogFacade<T> facade;
	private LogCache<T> cache;
	private int sleepTime = 10;
	private Class<T> zlass;
	private IBusinessFile<T> business;

	public LogTimeTask(ILogFacade<T> facade,LogCache<T> cache,Class<T> zlass) {
		this.facade = facade;
		this.cache = cache;
		this.zlass = zlass;
		try {
			business = BusinessFileFactory.newILogFile(zlass);
		} catch (Exception e) {
			logger.warn("------init business file error------",e);
		}
	}
	/**
	 * Seconds, multiplied by 1000 before Thread.sleep.
	 */
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}
	public void run() {
		List<T> list = null;
		// Never exits; interrupts during sleep are swallowed, so interrupting the thread does not
		// end the loop.
		while(true){
			list = cache.getLogListCache();

			if(!list.isEmpty()){
				logger.info("---------------"+zlass+" need add log size is :"+list.size());

				try {
					facade.saveLog(list);
					logger.info("---------------"+zlass+"Save DB size is:"+list.size());
				} catch (Throwable e) {
					// Without a business file, a failed batch is only logged and then dropped.
					if(business != null){
						logger.error("---------------"+zlass+"Save DB error.Start save file. ", e);
						try {
							business.saveObject(list);
							logger.info("---------------"+zlass+" Save DB error.Start save file size is  :"+list.size());
						} catch (BusinessException e1) {
							logger.error("---------------"+zlass+"Save DB error and save file error!", e1);
						}
					}else{
						logger.error("---------------"+zlass+"Save DB error. ", e);
					}
				}

			}else{
				try{
					Thread.sleep(sleepTime*1000);
				}catch(InterruptedException e){}
			}

		}
	}

}
