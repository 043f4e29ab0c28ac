/*
 * Eagerly created singleton client fixed to the flow_ prefix, built once when the class is
 * initialised.
 */
package com.melrolix.hd.tools.net.httpsqs;

import com.melrolix.hd.tools.net.httpsqs.client.HttpsqsClient;

public class HttpsqsFlowManager extends HttpsqsClient
{
	private static HttpsqsFlowManager manager = null;
	static
	{
		manager = new HttpsqsFlowManager();
	}
	public static final String FLOW = "flow_";

	public static HttpsqsFlowManager instance()
	{
		return manager;
	}

	private HttpsqsFlowManager()
	{
		super(FLOW);
	}
	

}
