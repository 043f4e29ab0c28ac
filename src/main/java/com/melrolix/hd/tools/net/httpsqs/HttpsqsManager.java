/*
 * Eagerly created singleton client with an empty prefix, plus static helpers that read httpsqs
 * properties through GlobalConfig and report absent required keys as HttpsqsRuntimeException.
 */
package com.melrolix.hd.tools.net.httpsqs;

import com.melrolix.common.config.GlobalConfig;
import com.melrolix.hd.tools.net.httpsqs.client.HttpsqsClient;
import com.melrolix.hd.tools.net.httpsqs.client.HttpsqsHandleBean;
import com.melrolix.hd.tools.net.httpsqs.client.HttpsqsRuntimeException;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HttpsqsManager extends HttpsqsClient
{
	private static HttpsqsManager manager = null;
	static
	{
		manager = new HttpsqsManager();
	}
	public static final String MANAGER = "";

	public static HttpsqsManager instance()
	{
		return manager;
	}

	private HttpsqsManager()
	{
		super(MANAGER);
	}

	/**
	 * Each overload taking a node delegates to the inherited overload without a node argument.
	 */
	public Map<String, HttpsqsHandleBean> getServiceStatus(String node)
	{
		return this.getServiceStatus();
	}

	public Map<String, HttpsqsHandleBean> resetSynctime(String node, int second)
	{
		return this.resetSynctime(second);
	}

	public Map<String, HttpsqsHandleBean> resetMaxqueue(String node,int maxNumber)
	{
		return this.resetMaxqueue(maxNumber);
	}
	

	
	
	public static  String getProperties(String key,boolean check)
	{
		String value=GlobalConfig.getProperty("httpsqs",key);
		if(check&&StringUtils.isBlank(value))
		{
			throwExecption(key);
		}
		return value;
		
	}
	/**
	 * For a blank value, check true throws from getProperties and check false returns -1; any
	 * other value goes to Integer.parseInt, so non-numeric text throws NumberFormatException.
	 */
	public static int getIntProperites(String key,boolean check)
	{
		String value=getProperties(key,check);
		if(!check&&StringUtils.isBlank(value))
		{
			return -1;
		}
		return Integer.parseInt(value);
		
	}
	
	public static void throwExecption(String key) throws HttpsqsRuntimeException
	{
		throw new HttpsqsRuntimeException("Properties httpsqs---"+key+" is not exit! ");
	}

}
