/*
 * Builds and caches one JavaMemcachedClient per configuration prefix. A blank prefix maps to "",
 * and any other prefix has properties read under prefix plus "_". init reads a comma-separated
 * cluster list whose entries are themselves property keys for host:port. createPool sets up one
 * named whalin SockIOPool per entry, and a whalin client is then bound to that pool by name. Built
 * clients are kept in a static map, so later calls with the same prefix reuse them.
 */
package com.melrolix.hd.tools.cache.memcache;

import com.dradetor.xplatform.asf.cache.memcached.client.MemCachedClient;
import com.whalin.MemCached.SockIOPool;
import com.melrolix.common.config.GlobalConfig;
import com.melrolix.hd.tools.cache.CacheFactory;
import com.melrolix.hd.tools.cache.IMemcachedClient;

import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 支持双写的Memcached客户端工厂，读写可配置多台内存服务器
 */
public class JavaMemcachedFactory extends CacheFactory {
	private JavaMemcachedFactory(){
		
	}
	private static final Logger logger = LoggerFactory.getLogger(JavaMemcachedFactory.class);
	/**
	 * Keyed by the prefix as given, or "" when blank; being a Hashtable, each get and put is
	 * synchronized.
	 */
	private static Map<String, JavaMemcachedClient> memcache = new Hashtable<String, JavaMemcachedClient>();
	
	public static IMemcachedClient newInstance() {
		return newInstance(null);
	}
	
	/**
	 * @Title: newInstanceByCompatible
	 * @Description: 新建一个使用原Memcached客户端的实例
	 * @return: MemCachedClient
	 */
	public static MemCachedClient newInstanceByCompatible() {
		// The cast holds because JavaMemcachedClient extends the platform MemCachedClient.
		return (MemCachedClient)newInstance();
	}

	public static IMemcachedClient newInstance(String head) {
		String _head = StringUtils.isBlank(head)?"":head;
		if (memcache.get(_head)  == null) {
			if (StringUtils.isBlank(_head)) {
				JavaMemcachedClient client=init();
				memcache.put("", client);
			} else {
				// For example, head "order" reads "order_memcached.cluster" and pool settings such
				// as "order_memcahced.socket.max.conncect".
				JavaMemcachedClient client=init(_head+"_");
				memcache.put(_head, client);
			}
		}
		return memcache.get(_head);
	}
	
	/**
	 * @Title: init
	 * @Description: memcached客户端初始化
	 * @return: JavaMemcachedClient
	 */
	private static JavaMemcachedClient init(){
		return init("");
	}
	/**
	 * @Title: init
	 * @Description: memcached客户端初始化
	 * @param head
	 * @return: JavaMemcachedClient
	 */
	private static JavaMemcachedClient init(String head){
		try{
			// For example, a cluster value "mc1,mc2" gives pools named mc1 and mc2, each looked up
			// again as a property for its address, and writes reach mc1 before mc2. Any exception
			// is logged and rethrown unchecked, so newInstance stores nothing for that prefix.
			String cluster=GlobalConfig.getProperty(MEMCACHED_PROPERTY, head+"memcached.cluster").trim();
			String[] services=cluster.split(",");
			com.whalin.MemCached.MemCachedClient[] clients= new com.whalin.MemCached.MemCachedClient[services.length];
			//初始化一些socket池
			for(int i=0;i<services.length;i++){
				String ipPort=GlobalConfig.getProperty(MEMCACHED_PROPERTY, services[i]);
				createPool(services[i],ipPort,head);
				clients[i]=new com.whalin.MemCached.MemCachedClient(services[i]);
			}
			return new JavaMemcachedClient(clients);
		}catch(Exception e){
			logger.error("init CacheFactory error! ", e);
			throw new RuntimeException("init memcached client error", e);
		}
	}
	private static SockIOPool createPool(String poolName,String ipPort){
		return createPool(poolName,ipPort,"");
	}
	/**
	 * @Title: createPool
	 * @Description: 建立连接池
	 * @param poolName
	 * @param ipPort
	 * @param head
	 * @return: SockIOPool
	 */
	private static SockIOPool createPool(String poolName,String ipPort,String head){	
		String[] servers = {ipPort};
		// Pools are looked up by name, so the service name links the whalin client made in init to
		// this pool, and each pool is given exactly one server address.
		SockIOPool pool = SockIOPool.getInstance(poolName);
		pool.setServers(servers);
		pool.setSocketConnectTO(GlobalConfig.getIntegerProperty(MEMCACHED_PROPERTY, head+"memcahced.socket.connect.timeout"));
		pool.setFailover(true);		
		pool.setInitConn(GlobalConfig.getIntegerProperty(MEMCACHED_PROPERTY, head+"memcahced.socket.init.conncect"));
		pool.setMinConn(GlobalConfig.getIntegerProperty(MEMCACHED_PROPERTY, head+"memcahced.socket.min.conncect"));
		pool.setMaxConn(GlobalConfig.getIntegerProperty(MEMCACHED_PROPERTY, head+"memcahced.socket.max.conncect"));
		pool.setMaintSleep(GlobalConfig.getIntegerProperty(MEMCACHED_PROPERTY, head+"memcahced.socket.maint.sleeptime").intValue());
		pool.setNagle(false);
		pool.setSocketTO(GlobalConfig.getIntegerProperty(MEMCACHED_PROPERTY, head+"memcahced.socket.read.timeout"));
		pool.initialize();
		return pool;
	}
}
