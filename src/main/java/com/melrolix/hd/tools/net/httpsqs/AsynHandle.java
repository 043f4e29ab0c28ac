/*
 * Lazily created singleton handler for the unprefixed httpsqs settings, backed by the shared
 * HttpsqsManager client.
 */
package com.melrolix.hd.tools.net.httpsqs;

import com.melrolix.common.config.GlobalConfig;
import com.melrolix.hd.tools.net.httpsqs.client.AsynHttpsqsHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsynHandle extends AsynHttpsqsHandle
{
	private static Logger logger = LoggerFactory.getLogger(AsynHandle.class) ;
	private static volatile AsynHandle aysnHandle;

	private AsynHandle()
	{
		super("", HttpsqsManager.instance());
	}

	/**
	 * Reads threadNum and sleepTime without a prefix; a missing or unreadable value only logs a
	 * warning and leaves the inherited setting in place.
	 */
	protected void init()
	{
		try
		{
			int threadNum = GlobalConfig.getIntegerProperty("httpsqs", "threadNum");
			this.setThreadNum(threadNum);
		} catch (Exception e)
		{
			logger.warn("httpsqs no properties threadNum , user defual "+this.getDefualThreadnum());
		}

		try
		{
			int sleepTime = GlobalConfig.getIntegerProperty("httpsqs", "sleepTime");
			this.setSleepTime(sleepTime);
		} catch (Exception e)
		{
			logger.warn("httpsqs no properties sleepTime , user defual "+this.getDefualSleeptime());
		}

	}

	public static AsynHandle install()
	{
		if (aysnHandle == null)
		{
			aysnHandle = new AsynHandle();
		}
		return aysnHandle;
	}

}
