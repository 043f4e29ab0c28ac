/*
 * Eagerly created singleton queue client fixed to the entity_ prefix; instance always returns the
 * object built during class initialisation.
 */
package com.melrolix.hd.tools.net.httpsqs;

import com.melrolix.hd.tools.net.httpsqs.client.HttpsqsQueueClient;

public class HttpsqsEntityManager extends HttpsqsQueueClient
{
	private static HttpsqsEntityManager manager = null;
	static
	{
		manager = new HttpsqsEntityManager();
	}
	public static final String ENTITY = "entity_";

	public static HttpsqsEntityManager instance()
	{
		return manager;
	}

	private HttpsqsEntityManager()
	{
		super(ENTITY);
	}
	

}
