/*
 * Caches one HttpsqsQueueClient subclass instance per head string in a static map. Repeated
 * requests with the same head return the same object, and the private constructor makes the
 * synchronized factory the only way to get an instance.
 */
package com.melrolix.hd.tools.net.httpsqs.manager;

import com.melrolix.hd.tools.net.httpsqs.client.HttpsqsQueueClient;

import java.util.HashMap;
import java.util.Map;

public class HttpsqsConfigEntityManager extends HttpsqsQueueClient{
    
    private static Map<String,HttpsqsConfigEntityManager> values=new HashMap<String,HttpsqsConfigEntityManager>();
    
    private HttpsqsConfigEntityManager(String head){
        super(head);
    }
    
    /**
     * Synchronized on the class, so two threads asking for an unseen head cannot each build and
     * store their own instance.
     */
    public  static synchronized HttpsqsConfigEntityManager newHttpsqsConfigEntityManager(String head){
        HttpsqsConfigEntityManager manager=null;
        if(values.containsKey(head)){
            manager=values.get(head);
        }else{
            manager=new HttpsqsConfigEntityManager(head);
            values.put(head, manager);
        }
        return manager;
    }
}
