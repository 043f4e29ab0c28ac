/*
 * Returns one shared handle per head string, creating and caching it on the first request. Each
 * handle is built with a config manager made for its head, and the synchronized factory keeps two
 * callers from creating duplicates.
 */
package com.melrolix.hd.tools.net.httpsqs.asyn;

import com.melrolix.hd.tools.net.httpsqs.client.AsynHttpsqsHandle;
import com.melrolix.hd.tools.net.httpsqs.manager.HttpsqsConfigManager;

import java.util.HashMap;
import java.util.Map;

public class AysnConfigHandle extends AsynHttpsqsHandle {
	private static Map<String,AysnConfigHandle> values = new HashMap<String, AysnConfigHandle>();

	private AysnConfigHandle(String head) {
		super(head, HttpsqsConfigManager.newHttpsqsConfigManager(head));
	}
	
	public static synchronized AysnConfigHandle newAysnConfigHandle(String head){
		AysnConfigHandle handle = null;
		if(values.containsKey(head)){
			handle = values.get(head);
		}else{
			handle =  new AysnConfigHandle(head);
			values.put(head,handle);
		}
		return handle;
	}
}
