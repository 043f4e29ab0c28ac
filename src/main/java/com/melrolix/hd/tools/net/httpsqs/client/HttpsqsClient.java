/*
 * Builds a client from prefixed properties, then exposes put, get, status and reset calls that all
 * pass the inherited NULL constant as the queue name. The constructor reads the server list and
 * resolves each listed entry as a further property. It hands everything to the inherited setters
 * and calls check last. Every public method here is a thin delegate to the base client.
 */
package com.melrolix.hd.tools.net.httpsqs.client;

import com.melrolix.hd.tools.net.httpsqs.HttpsqsManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * <p/>
 * Httpsqs 消息队列客户端实现类
 * <p/>
 */
public class HttpsqsClient extends HttpsqsBaseClient {

	/**
	 * constructor method for HttpsqsClient. this method declare as protected.
	 */
	protected HttpsqsClient(String head) {
		
		String servers = HttpsqsManager.getProperties(head+"httpsqs_service", true);
		String httpsqs_master = HttpsqsManager.getProperties(head+"httpsqs_master",true);
		int rolltime = HttpsqsManager.getIntProperites(head+"httpsqs_rolltime", false);
		int c_time = HttpsqsManager.getIntProperites(head+"http_c_timeout", false);
		int r_time = HttpsqsManager.getIntProperites(head+"http_r_timeout", false);
		String charSet = HttpsqsManager.getProperties(head+"httpsqs_charSet", false);
		
		// split merges adjacent commas, so "a,,b" gives the two names a and b, and each is then
		// looked up as its own property key.
		String [] strs = StringUtils.split(servers, ',');
		String service = null;
		Map<String, String> httpsqsMap = new HashMap<String, String>();
		for(String str : strs){
			service = HttpsqsManager.getProperties(str, true);
			httpsqsMap.put(str, service);
		}
		
		
		setCharset(charSet);
		setCtimeout(c_time);
		setDefualQueueName(NULL);
		setHttpsqsMap(httpsqsMap);
		setMaster(httpsqs_master);
		setRolltime(rolltime);
		setRtimeout(r_time);
		setService(servers);

		// Runs only after every setter has applied the configuration read above.
		check(head);
	}
	

	public String getMsg() throws HttpsqsException {
		return super.getMsg();
	}

	public void putMsg(String msg) throws HttpsqsException {
		super.putMsg(msg);
	}

	public HttpsqsStatusBean getMasterStatus() throws HttpsqsRuntimeException {
		return getMasterStatus(NULL);
	}

	public Map<String, HttpsqsHandleBean> getServiceStatus()
	{
		return getServiceStatus2QueueName(NULL);
	}

	public Map<String, HttpsqsHandleBean> resetSynctime(int second)
	{
		return resetSynctime2QueueName(NULL, second);
	}

	public Map<String, HttpsqsHandleBean> resetMaxqueue(int maxNumber)
	{
		return resetMaxqueue2QueueName(NULL, maxNumber);
	}
}
