/*
 * Caches one HttpsqsClient subclass instance per head string in a static map. The same head always
 * yields the same object, and the private constructor leaves the synchronized factory as the only
 * way to create one.
 */
package com.melrolix.hd.tools.net.httpsqs.manager;

import com.melrolix.hd.tools.net.httpsqs.client.HttpsqsClient;

import java.util.HashMap;
import java.util.Map;

public class HttpsqsConfigManager extends HttpsqsClient{
    
    private static Map<String,HttpsqsConfigManager> values=new HashMap<String,HttpsqsConfigManager>();
    
    private HttpsqsConfigManager(String head){
        super(head);
    }
    
    /**
     * Class-level synchronization keeps the contains-then-put sequence atomic, so a head never
     * gets two instances.
     */
    public  static synchronized HttpsqsConfigManager newHttpsqsConfigManager(String head){
        HttpsqsConfigManager manager=null;
        if(values.containsKey(head)){
            manager=values.get(head);
        }else{
            manager=new HttpsqsConfigManager(head);
            values.put(head, manager);
        }
        return manager;
    }
}
