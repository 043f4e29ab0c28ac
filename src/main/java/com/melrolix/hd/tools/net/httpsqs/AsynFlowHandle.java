/*
 * Lazily created singleton handler bound to the flow_ settings prefix and the shared
 * HttpsqsFlowManager client.
 */
package com.melrolix.hd.tools.net.httpsqs;

import com.melrolix.hd.tools.net.httpsqs.client.AsynHttpsqsHandle;

public class AsynFlowHandle extends AsynHttpsqsHandle
{
	private static volatile AsynFlowHandle aysnHandle;

	private AsynFlowHandle()
	{
		super("flow_", HttpsqsFlowManager.instance());
	}

	public static AsynFlowHandle install()
	{
		if (aysnHandle == null)
		{
			aysnHandle = new AsynFlowHandle();
		}
		return aysnHandle;
	}
}
