/*
 * Presents several independent memcached pools as one client: it extends the platform
 * MemCachedClient, implements IMemcachedClient, and forwards each call to the array of whalin
 * clients it is built with. Writes (add, set, replace, delete, incr, decr) go to every client in
 * array order, and an exception from one client is logged without stopping the loop. Reads start
 * at a randomly chosen client and move forward, wrapping to index 0, until one gives a usable
 * result. Counters and locks are stored as decimal strings through set and add, and getCounter
 * parses them back.
 */
package com.melrolix.hd.tools.cache.memcache;

import com.dradetor.xplatform.asf.cache.memcached.client.MemCachedClient;
import com.melrolix.hd.tools.cache.IMemcachedClient;

import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Memcached客户端，写操作写入所有节点，读操作从随机节点开始依次读取
 */
class JavaMemcachedClient extends MemCachedClient implements IMemcachedClient{
	
	/**
	 * One whalin client per configured pool, in the order writes visit them; when the length is
	 * not above 1, reads go straight to clients[0], so an empty array fails there.
	 */
	private com.whalin.MemCached.MemCachedClient[] clients;
	private static final Logger log = LoggerFactory.getLogger(JavaMemcachedClient.class);
	/**
	 * Shared by all instances and used only to pick the client a read starts from.
	 */
	private static Random rand=new Random();
	public JavaMemcachedClient(com.whalin.MemCached.MemCachedClient[] clients){
		this.clients=clients;
	}
	@Override
	public boolean add(String key, Object value, Date expiry,
			Integer hashCode) {
		// Stays false until some client's add returns true; the remaining clients are still
		// written after that, but their answers are ignored. With three clients where client 0
		// throws and client 1 returns true, the exception is logged, added becomes true, client 2
		// is written anyway and true is returned.
		boolean added=false;
		long starttime=System.currentTimeMillis();
		for(int i=0;i<clients.length;i++){
			if(added){
				try{
					long starttime1=System.currentTimeMillis();
					clients[i].add(key, value,expiry,hashCode);
					log.debug("add to client"+i+","+key+",cost time="+(System.currentTimeMillis()-starttime1));
				}catch(Exception e){
					log.error(e.getMessage(),e);
				}
				
			}else{
				try{//里面有一个更新上就返回成功
					long starttime1=System.currentTimeMillis();
					added=clients[i].add(key, value,expiry,hashCode);
					log.debug("add to client"+i+","+key+",cost time="+(System.currentTimeMillis()-starttime1));
				}catch(Exception e){
					log.error(e.getMessage(),e);
				}
			}
		}
		if(added){
			log.info("add "+key+" to all clients sucess,cost all time is="+(System.currentTimeMillis()-starttime));
		}else{
			log.info("add "+key+" to all clients error,cost all time is="+(System.currentTimeMillis()-starttime));
		}
		return added;
	}
	@Override
	public boolean add(String key, Object value, Date expiry){
		// Null expiry and null hashCode are handed unchanged to each whalin client.
		return add(key,value,expiry,null);
	}
	@Override
	public boolean addCoher(String key, Object value, int expiry){
		// expiry is in milliseconds from now, as in the Redis clients.
		return add(key,value,new Date(System.currentTimeMillis()+expiry),null);
	}
	@Override
	public boolean add(String key, Object value, Integer hashCode){
		return add(key,value,null,hashCode);
	}
	@Override
	public boolean add(String key, Object value){
		return add(key,value,null,null);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#decr(java.lang.String, long, java.lang.Integer)
	 */
	@Override
	public long decr(String key, long inc, Integer hashCode) {
		// Each client's reply overwrites result, so the value returned is the last client's that
		// answered without throwing, or 0 if all threw. With two clients holding 10 and 7 and inc
		// 2, they return 8 then 5, and 5 is returned.
		long result=0;
		long starttime=System.currentTimeMillis();
		for(int i=0;i<clients.length;i++){
			try{
				result=clients[i].decr(key,inc,hashCode);
			}catch(Exception e){
				log.error(e.getMessage(),e);
			}
		}
		log.info("decr "+key+" to all clients sucess,cost all time is="+(System.currentTimeMillis()-starttime));
		return result;
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#decr(java.lang.String, long)
	 */
	@Override
	public long decr(String key, long inc) {
		return decr(key,inc,null);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#decr(java.lang.String)
	 */
	@Override
	public long decr(String key) {
		return decr(key,1,null);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#delete(java.lang.String, java.util.Date)
	 */
	@Override
	public boolean delete(String key, Date expiry) {
		return delete(key,expiry,null);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#delete(java.lang.String, java.util.Date, java.lang.Integer)
	 */
	@Override
	public boolean delete(String key, Date expiry, Integer hashCode) {
		// The hashCode picks the server; memcached takes no delay on delete, so expiry is not sent.
		boolean deled=false;
		long starttime=System.currentTimeMillis();
		// Same first-success rule as add: once one client reports a delete, the others are still
		// asked and their answers do not change the result.
		for(int i=0;i<clients.length;i++){
			if(deled){
				try{
					long starttime1=System.currentTimeMillis();
					clients[i].delete(key,hashCode,null);
					log.debug("delete ,"+i+","+key+",cost time="+(System.currentTimeMillis()-starttime1));
				}catch(Exception e){
					log.error(e.getMessage(),e);
				}
			}else{
				try{
					long starttime1=System.currentTimeMillis();
					deled=clients[i].delete(key,hashCode,null);
					log.debug("delete ,"+i+","+key+",cost time="+(System.currentTimeMillis()-starttime1));
				}catch(Exception e){
					log.error(e.getMessage(),e);
				}
			}
		}
		if(deled){
			log.info("delete "+key+" sucess,cost time="+(System.currentTimeMillis()-starttime));
		}else{
			log.info("delete "+key+" error,cost time="+(System.currentTimeMillis()-starttime));
		}
		return deled;
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#delete(java.lang.String)
	 */
	@Override
	public boolean delete(String key) {
		return delete(key,null,null);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#get(java.lang.String, java.lang.Integer, boolean)
	 */
	@Override
	public Object get(String key, Integer hashCode, boolean asString) {
		long starttime=System.currentTimeMillis();
		Object re=null;
		// With a single client it is read directly, and any exception reaches the caller instead
		// of being logged.
		if(clients.length>1){
			int r=rand.nextInt(clients.length);//随机选择一个开始
			// The scan covers r to length-1 and then 0 to r-1, so each client is tried at most
			// once; with four clients and r=2 the order is 2, 3, 0, 1.
			for(int i=r;i<clients.length;i++){
				try{
					re=clients[i].get(key,hashCode,asString);
					// Only null counts as a miss, so a key absent on one client is looked for on
					// the others.
					if(re!=null){
						break;
					}
				}catch(Exception e){
					log.error(e.getMessage(),e);
				}
			}
			if(re==null){
				for(int i=0;i<r;i++){
					try{
						re=clients[i].get(key,hashCode,asString);
						if(re!=null){
							break;
						}
					}catch(Exception e){
						log.error(e.getMessage(),e);
					}
				}	
			}
			log.info("get from cache,"+key+",cost time="+(System.currentTimeMillis()-starttime));
			return re;
		}else{
			re=clients[0].get(key,hashCode,asString);
			log.info("get from cache,"+key+",cost time="+(System.currentTimeMillis()-starttime));
			return re;
		}
		
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#get(java.lang.String, java.lang.Integer)
	 */
	@Override
	public Object get(String key, Integer hashCode) {
		return get(key,hashCode,false);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#get(java.lang.String)
	 */
	@Override
	public Object get(String key) {
		return get(key,null,false);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#getCounter(java.lang.String, java.lang.Integer)
	 */
	@Override
	public long getCounter(String key, Integer hashCode) {
		if(clients.length>1){
			int r=rand.nextInt(clients.length);//随机选择一个开始
			long re=-1;
			String reStr=null;
			// Counters are stored as text, so each value is fetched as a string, trimmed and
			// parsed; for example " 42" becomes 42. A missing key gives a null string, and the
			// resulting exception is logged like any other, leaving re at -1 so the scan moves on.
			// A counter that really holds -1 is therefore treated as missing.
			for(int i=r;i<clients.length;i++){
				try{
					//计数器以字符串形式读取后再解析
					reStr=(String) clients[i].get(key,hashCode,true);
					re=Long.parseLong(reStr.trim());
					if(re!=-1){
						break;
					}
				}catch(Exception e){
					log.error(e.getMessage(),e);
				}
			}
			// The wrap-around part asks the whalin getCounter instead of parsing, and returns at
			// the first value other than -1.
			if(re==-1){
				for(int i=0;i<r;i++){
					try{
						re=clients[i].getCounter(key,hashCode);
						if(re!=-1){
							return re;
						}
					}catch(Exception e){
						log.error(e.getMessage(),e);
					}
				}	
			}
			return re;
		}else{
			long re=-1;
			try{
				// Parse first; if that throws or yields -1, fall back to the whalin getCounter on
				// the same client.
				re=Long.parseLong(((String) clients[0].get(key,hashCode,true)).trim());
			}catch(Exception e){
				log.error(e.getMessage(),e);
			}
			if(re==-1){
				re=clients[0].getCounter(key,hashCode);
			}
			return re;
		}
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#getCounter(java.lang.String)
	 */
	@Override
	public long getCounter(String key) {
		return getCounter(key,null);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#getMulti(java.lang.String[], java.lang.Integer[], boolean)
	 */
	@Override
	public Map getMulti(String[] keys, Integer[] hashCodes, boolean asString) {
		// Only a null map is a miss, so an empty or partial map from a client ends the scan, and
		// keys missing from it are not looked up on other clients.
		if(clients.length>1){
			int r=rand.nextInt(clients.length);//随机选择一个开始
			Map re=null;
			for(int i=r;i<clients.length;i++){
				try{
					re=clients[i].getMulti(keys,hashCodes,asString);
					if(re!=null){
						break;
					}
				}catch(Exception e){
					log.error(e.getMessage(),e);
				}
			}
			if(re==null){
				for(int i=0;i<r;i++){
					try{
						re=clients[i].getMulti(keys,hashCodes,asString);
						if(re!=null){
							return re;
						}
					}catch(Exception e){
						log.error(e.getMessage(),e);
					}
				}	
			}
			return re;
		}else{
			return clients[0].getMulti(keys,hashCodes,asString);
		}

	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#getMulti(java.lang.String[], java.lang.Integer[])
	 */
	@Override
	public Map getMulti(String[] keys, Integer[] hashCodes) {
		return getMulti(keys,hashCodes,false);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#getMulti(java.lang.String[])
	 */
	@Override
	public Map getMulti(String[] keys) {
		return getMulti(keys,null,false);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#getMultiArray(java.lang.String[], java.lang.Integer[], boolean)
	 */
	@Override
	public Object[] getMultiArray(String[] keys, Integer[] hashCodes,
			boolean asString) {
		// Same scan as getMulti: any non-null array stops it, even when some of its elements are
		// null.
		if(clients.length>1){
			int r=rand.nextInt(clients.length);//随机选择一个开始
			Object[] re=null;
			for(int i=r;i<clients.length;i++){
				try{
					re=clients[i].getMultiArray(keys,hashCodes,asString);
					if(re!=null){
						break;
					}
				}catch(Exception e){
					log.error(e.getMessage(),e);
				}
			}
			if(re==null){
				for(int i=0;i<r;i++){
					try{
						re=clients[i].getMultiArray(keys,hashCodes,asString);
						if(re!=null){
							return re;
						}
					}catch(Exception e){
						log.error(e.getMessage(),e);
					}
				}	
			}
			return re;
		}else{
			return clients[0].getMultiArray(keys,hashCodes,asString);
		}
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#getMultiArray(java.lang.String[], java.lang.Integer[])
	 */
	@Override
	public Object[] getMultiArray(String[] keys, Integer[] hashCodes) {
		return getMultiArray(keys,hashCodes,false);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#getMultiArray(java.lang.String[])
	 */
	@Override
	public Object[] getMultiArray(String[] keys){
		return getMultiArray(keys,null,false);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#incr(java.lang.String, long, java.lang.Integer)
	 */
	@Override
	public long incr(String key, long inc, Integer hashCode) {
		// -1 means no client has counted yet. Clients are tried in order until one returns
		// something else, and every later client is incremented with its result ignored. With two
		// clients, where client 0 returns -1 and client 1 holds 4, inc 3 gives 7 from client 1,
		// and 7 is returned.
		long result=-1;
		long starttime=System.currentTimeMillis();
		for(int i=0;i<clients.length;i++){
			if(result==-1){
				try{
					result=clients[i].incr(key,inc,hashCode);
				}catch(Exception e){
					log.error(e.getMessage(),e);
				}
			}else{
				try{
					clients[i].incr(key,inc,hashCode);
				}catch(Exception e){
					log.error(e.getMessage(),e);
				}
			}
		}
		log.info("incr "+key+" to all clients sucess,cost all time is="+(System.currentTimeMillis()-starttime));
		return result;
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#incr(java.lang.String, long)
	 */
	@Override
	public long incr(String key, long inc) {
		return incr(key,inc,null);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#incr(java.lang.String)
	 */
	@Override
	public long incr(String key) {
		return incr(key,1,null);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#keyExists(java.lang.String)
	 */
	@Override
	public boolean keyExists(String key) {
		// Only a true answer stops the scan; false and exceptions both move on, so false means no
		// client reported the key.
		if(clients.length>1){
			int r=rand.nextInt(clients.length);//随机选择一个开始
			boolean re=false;
			for(int i=r;i<clients.length;i++){
				try{
					re=clients[i].keyExists(key);
					if(re){
						break;
					}
				}catch(Exception e){
					log.error(e.getMessage(),e);
				}
			}
			if(!re){
				for(int i=0;i<r;i++){
					try{
						re=clients[i].keyExists(key);
						if(re){
							return re;
						}
					}catch(Exception e){
						log.error(e.getMessage(),e);
					}
				}	
			}
			return re;
		}else{
			return clients[0].keyExists(key);
		}
		
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#replace(java.lang.String, java.lang.Object, java.util.Date, java.lang.Integer)
	 */
	@Override
	public boolean replace(String key, Object value, Date expiry, Integer hashCode) {
		// Same rule as add: the first true fixes the result, and later clients are still replaced
		// with their answers ignored.
		boolean reped=false;
		long starttime=System.currentTimeMillis();
		for(int i=0;i<clients.length;i++){
			if(reped){
				try{
					clients[i].replace(key, value,expiry,hashCode);
				}catch(Exception e){
					log.error(e.getMessage(),e);
				}
			}else{
				try{
					reped=clients[i].replace(key, value,expiry,hashCode);
				}catch(Exception e){
					log.error(e.getMessage(),e);
				}
			}
		}
		if(reped){
			log.info("replace "+key+" to all clients sucess,cost all time is="+(System.currentTimeMillis()-starttime));
		}else{
			log.info("replace "+key+" to all clients error,cost all time is="+(System.currentTimeMillis()-starttime));
		}
		return reped;
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#replace(java.lang.String, java.lang.Object, java.util.Date)
	 */
	@Override
	public boolean replace(String key, Object value, Date expiry) {
		return replace(key,value,expiry,null);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#replace(java.lang.String, java.lang.Object, java.lang.Integer)
	 */
	@Override
	public boolean replace(String key, Object value, Integer hashCode) {
		return replace(key,value,null,hashCode);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#replace(java.lang.String, java.lang.Object)
	 */
	@Override
	public boolean replace(String key, Object value) {
		return replace(key,value,null,null);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#set(java.lang.String, java.lang.Object, java.util.Date, java.lang.Integer)
	 */
	@Override
	public boolean set(String key, Object value, Date expiry, Integer hashCode) {
		// Same rule as add: the first true fixes the result, and every later client is still set.
		boolean stored=false;
		long starttime=System.currentTimeMillis();
		for(int i=0;i<clients.length;i++){
			if(stored){
				try{
					clients[i].set(key, value,expiry,hashCode);
				}catch(Exception e){
					log.error(e.getMessage(),e);
				}
			}else{
				try{
					stored=clients[i].set(key, value,expiry,hashCode);
				}catch(Exception e){
					log.error(e.getMessage(),e);
				}
			}
		}
		if(stored){
			log.info("set "+key+" to all clients sucess,cost all time is="+(System.currentTimeMillis()-starttime));
		}else{
			log.info("set "+key+" to all clients error,cost all time is="+(System.currentTimeMillis()-starttime));
		}
		return stored;
	}
	
	@Override
	public boolean expire(String key,Long value,long millisSeconds) {
		// Stores value as decimal text with an absolute expiry of now plus millisSeconds, the form
		// getCounter parses; value 3 with 60000 becomes "3", expiring a minute from now. A null
		// value throws when Long.toString unboxes it.
		return set(key,Long.toString(value),new Date(System.currentTimeMillis()+millisSeconds),null);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#set(java.lang.String, java.lang.Object, java.util.Date)
	 */
	@Override
	public boolean set(String key, Object value, Date expiry) {
		return set(key,value,expiry,null);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#set(java.lang.String, java.lang.Object, java.lang.Integer)
	 */
	@Override
	public boolean set(String key, Object value, Integer hashCode) {
		return set(key,value,null,hashCode);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#set(java.lang.String, java.lang.Object)
	 */
	@Override
	public boolean set(String key, Object value) {
		return set(key,value,null,null);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#storeCounter(java.lang.String, java.lang.Long, java.lang.Integer)
	 */
	@Override
	public boolean storeCounter(String key, Long counter, Integer hashCode) {
		return storeCounter(key,counter,null,hashCode);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#storeCounter(java.lang.String, java.lang.Long)
	 */
	@Override
	public boolean storeCounter(String key, Long counter) {
		return storeCounter(key,counter,null,null);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#storeCounter(java.lang.String, java.lang.Long, java.util.Date)
	 */
	@Override
	public boolean storeCounter(String key, Long counter, Date expiry) {
		return storeCounter(key,counter,expiry,null);
	}
	/* (non-Javadoc)
	 * @see com.whalin.MemCached.MemCachedClient#storeCounter(java.lang.String, java.lang.Long, java.util.Date, java.lang.Integer)
	 */
	@Override
	public boolean storeCounter(String key, Long counter, Date expiry,
			Integer hashCode) {
		// Counters go through set as text, which is the form getCounter parses back.
		return set(key,Long.toString(counter),expiry,hashCode);
	}
	@Override
	public boolean storeLock(String key, Long counter, Integer hashCode) {
		return storeLock(key,counter,null,hashCode);
	}
	@Override
	public boolean storeLock(String key, Long counter) {
		return storeLock(key,counter,null,null);
	}
	@Override
	public boolean storeLock(String key, Long counter, Date expiry) {
		return storeLock(key,counter,expiry,null);
	}
	/**
	 * 以add方式写入，键已存在时不会覆盖
	 */
	@Override
	public boolean storeLock(String key, Long counter, Date expiry,
			Integer hashCode) {
		// Because add fails where a value already exists, of several callers competing for a
		// missing key on a client only one gets true there.
		return add(key,Long.toString(counter),expiry,hashCode);
	}
	@Override
	public long decrRate(String key, long inc, Date expiry, Integer hashCode) {
		return decr(key,inc,hashCode);
	}
	@Override
	public long decrRate(String key, long inc, Date expiry) {
		return decrRate(key,inc,expiry,null);
	}
	@Override
	public long decrRate(String key, Date expiry) {
		return decrRate(key,1,expiry,null);
	}
	@Override
	public long incrRate(String key, long inc, Date expiry, Integer hashCode) {
		// incr yields -1 when no client counted the key; for example, inc 5 on a missing key gives
		// -1, storeLock then stores "5", and 5 is returned.
		long re=incr(key,inc,hashCode);
		// A missing key starts at inc and lives until expiry; if another caller added it first,
		// it is incremented.
		if(re==-1){
			re=storeLock(key,inc,expiry,hashCode)?inc:incr(key,inc,hashCode);
		}
		return re;
	}
	@Override
	public long incrRate(String key, long inc, Date expiry) {
		return incrRate(key,inc,expiry,null);
	}
	@Override
	public long incrRate(String key, Date expiry) {
		return incrRate(key,1,expiry,null);
	}
	
	

}
