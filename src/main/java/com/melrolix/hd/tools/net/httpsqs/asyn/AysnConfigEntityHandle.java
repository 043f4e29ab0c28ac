/*
 * Keeps one handle per head string in a static map and returns that same handle on every later
 * request with the head. A new handle is built with a config entity manager made for its head, and
 * both are passed to the superclass.
 */
package com.melrolix.hd.tools.net.httpsqs.asyn;

import com.melrolix.hd.tools.net.httpsqs.AsynEntityHttpsqsHandle;
import com.melrolix.hd.tools.net.httpsqs.manager.HttpsqsConfigEntityManager;

import java.util.HashMap;
import java.util.Map;

public class AysnConfigEntityHandle extends AsynEntityHttpsqsHandle {
	private static Map<String,AysnConfigEntityHandle> values = new HashMap<String, AysnConfigEntityHandle>();

	private AysnConfigEntityHandle(String head) {
		super(head, HttpsqsConfigEntityManager.newHttpsqsConfigEntityManager(head));
	}
	
	public static synchronized AysnConfigEntityHandle newAysnConfigEntityHandle(String head){
		AysnConfigEntityHandle handle = null;
		if(values.containsKey(head)){
			handle = values.get(head);
		}else{
			handle =  new AysnConfigEntityHandle(head);
			values.put(head,handle);
		}
		return handle;
	}
}
