/*
 * Keeps a version number per key both in a JVM-local map and in a shared cache counter, and runs
 * configured handlers when the two disagree. One instance is built when the class loads. Its
 * constructor reads the "flush-version" config section, builds a system-prefixed key list and an
 * unprefixed key list, and starts a background thread. On each pass that thread creates each key's
 * handler class by reflection and passes it to _flashVersion, then sleeps the configured interval.
 * Callers use getVersion to read the newer of the two values, incrVersion to raise the remote
 * counter under a distributed lock, and flashVersion to run a handler directly; _flashVersion is
 * synchronized, so scheduled and direct runs take turns.
 */
package com.melrolix.hd.tools.flush;

import com.melrolix.common.config.GlobalConfig;
import com.melrolix.hd.tools.cache.CacheFactory;
import com.melrolix.hd.tools.cache.ICache;
import com.melrolix.hd.tools.cache.ILock;
import com.melrolix.hd.tools.cache.LockFactory;
import com.melrolix.hd.tools.cache.redis.IJedisClient;
import com.melrolix.hd.tools.uitl.HdToolProperties;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基础实现
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BaseFlushVersion implements IFlushVersion{
		/**
		 * 日志
		 */
		private static final Logger log=LoggerFactory.getLogger(BaseFlushVersion.class);
		/**
		 * 系统名称
		 */
		private String SYSTEM=HdToolProperties.getToolSystem(); 
		/**
		 * 缓存
		 */
		private ICache cache=CacheFactory.newCache();
		/**
		 * JVM版本
		 */
		private volatile Map<String,Long> local=new Hashtable<String,Long>();
		/**
		 * 定时执行类 为单例模式
		 */
		private static volatile BaseFlushVersion base=new BaseFlushVersion();
		/**
		 * 带系统前缀的 定时执行bean
		 */
		private List<String> list=new ArrayList<String>();
		/**
		 * 无系统前缀定时执行的bean
		 */
		private List<String> noHeadList=new ArrayList<String>();
		/**
		 * 为true 循环执行list
		 */
		private volatile boolean flag=true;
		/**
		 * 默认标志 使用系统名称作为key
		 */
		private String DEFUAL = "DEFUAL";
		/**
		 * 是否为运行中
		 */
		private boolean isFlush = false;
		/**
		 * 定时线程
		 */
		private Thread thread;
		/**
		 * 运行次数  当为0为第一次运行
		 */
		private volatile int runTime= 0;
		
		/**
		 * 返回单例实例
		 * @return
		 */
		public static BaseFlushVersion newInstance() {
			// Returns the instance built by the static field initializer, so the scheduling thread
			// is already started before any caller gets it.
			return base;
		}
		
		// If flush.sleep.time is not numeric, Integer.valueOf throws before the thread is created,
		// so no scheduled flushing happens and only the error is logged.
		private BaseFlushVersion() {
			String key=_properties("flush.hander.key");
			String noHeadkey=_properties("flush.nosystem_hander.key");
			try {
				String _threadTime=_properties("flush.sleep.time");
				// Only the prefixed list gets DEFUAL appended, so the system-wide handler runs
				// through the prefixed path; for example flush.sleep.time=60 later gives a 60000
				// ms interval.
				list= getList(key,true);
				noHeadList=getList(noHeadkey,false);
				int threadTime;
				//默认300s
				if(StringUtils.isBlank(_threadTime))
					threadTime=300000;
				else
					threadTime=Integer.valueOf(_threadTime)*1000;
				
				 // isFlush skips a pass if the previous one is still marked running; after each
				 // pass or skip the thread sleeps the full interval.
				 thread=new Thread(new Runnable() {
					public void run() {
						while(flag) {
							if(!isFlush){
								isFlush=true;
								try {
									//执行 带前缀标志的 定时执行bean  此标志为true
									flush(list, true);
									//执行 不带前缀标志的 定时执行bean  此标志为false
									flush(noHeadList, false);
									// runTime rises only after both lists finish without throwing,
									// so a failing first pass keeps runTime at 0 and the init-only
									// rule applies again next time.
									runTime++;
								}catch(Throwable e) {
									log.error("BaseFlushVersion error ",e);
								}finally {
									isFlush=false;
								}
							}else {
								log.error("BaseFlushVersion flush is running, Please wait! ");
							}
							// Because the sleep follows every pass, stop takes effect only once
							// the current sleep ends and the loop condition is checked again.
							try { Thread.sleep(threadTime);}catch(Exception e) {} 
						}
					}
				},"FlushVersionThread-01");
				thread.start();
			}catch(Exception e) {
				log.error("BaseFlushVersion error ",e);
			}
		}
		
		/**
		 * 解析以逗号分隔的key列表
		 * addDefualFlag为true且列表中没有DEFUAL时 在末尾追加DEFUAL
		 * @param key flush.hander.key /flush.nosystem_hander.key 中的值
		 * @param addDefualFlag 是否追加DEFUAL
		 * @return
		 */
		private List<String> getList(String key,boolean addDefualFlag){
			// Worked cases with addDefualFlag true: "a,b" gives [a, b, DEFUAL], "a,DEFUAL" gives
			// [a, DEFUAL], and a blank key gives an empty list with no DEFUAL added.
			List<String> list = new ArrayList<String>();
			if(StringUtils.isNotBlank(key)){
				boolean _addDefualFlag=addDefualFlag;
				if(StringUtils.isNotBlank(key)) {
					String[] strs=StringUtils.split(key,',');
					for(String string :strs) {
						list.add(string);
						if(_addDefualFlag&&StringUtils.equals(DEFUAL,string))
							_addDefualFlag=false;
					}
				}
				if(_addDefualFlag) {
					list.add(DEFUAL);
				}
			}
			return list;
		}
		
		/**
		 * 执行
		 * @param list
		 * @param sysHead
		 * @throws Exception
		 */
		private void flush(List<String> list, boolean sysHead)
				throws Exception {
			// For each key the version key is built as SYSTEM for DEFUAL, SYSTEM_key when sysHead
			// is true (for example "app_user"), or the raw key otherwise. A key with no configured
			// class makes Class.forName throw, which ends the rest of this pass.
			String logKey=null;
			boolean initRun = false;
			String _checkVersionStr = "";
			Class zlass = null;
			for(String _key : list) {
				boolean checkVersion=true;
				logKey=StringUtils.equals(DEFUAL,_key)?SYSTEM:(sysHead?getKey(_key):_key);
				//获取定时执行类
				zlass=Class.forName(_properties(StringUtils.equals(DEFUAL,_key)?DEFUAL:_key));
				//首次运行是否执行
				initRun=GlobalConfig.getBooleanProperty("flush-version",_key+"_init_hander");
				//校验jvm版本号
				_checkVersionStr=_properties(_key+"_check_jvmVersion");
				// When the _check_jvmVersion setting is blank, checkVersion stays true.
				if(StringUtils.isNotBlank(_checkVersionStr))
					checkVersion=Boolean.valueOf(_checkVersionStr);
				// On the first pass a key runs only when its _init_hander setting is true; from
				// the second pass on every key runs.
				if(runTime==0) {
					if(initRun) {
						flush(logKey, logKey, checkVersion, zlass);
					}else {
						log.info(new StringBuilder().append("BaseFlushVersion flush key ").append(logKey).append(" . Run number is ").append(runTime).
										append(" not need run. ").toString());
					}
				}else {
					flush(logKey, logKey, checkVersion, zlass);
				}
			}
		}
		
		/**
		 * 配置详细
		 * @param key
		 * @return
		 */
		private String _properties(String key){
			// Every setting this class reads comes from the "flush-version" config section.
			return GlobalConfig.getProperty("flush-version",key);
		}

		/**
		 * 真正运行
		 * @param logKey
		 * @param _key
		 * @param checkVersion
		 * @param zlass
		 * @throws Exception
		 */
		private void flush(String logKey, String _key, boolean checkVersion,
				Class zlass) throws Exception {
			log.info(new StringBuilder().append("BaseFlushVersion flush key ").append(logKey).append(",class is ").append(zlass).append(" start. ").toString());
			// A new handler object is made for each run, so the configured class needs an
			// accessible no-argument constructor and must implement IFlushHandle, or the cast
			// throws.
			IFlushHandle handle = (IFlushHandle)zlass.newInstance();
			if(StringUtils.equals(DEFUAL,_key)){
				// The key passed in is already prefixed, so it goes straight to _flashVersion
				// rather than through getKey again.
				_flashVersion(SYSTEM, handle, checkVersion);
			}else{
				_flashVersion(_key, handle, checkVersion);
			}
			log.info(new StringBuilder().append("BaseFlushVersion flush key ").append(logKey).append(",class is ").append(zlass).append(" end. ").toString());
		}
		
		@Override
		public long getVersion() {
			// A null key makes getKey return the bare system name.
			return getVersion(null);
		}
		
		/**
		 * 获取缓存中的key值
		 * @param key
		 * @return
		 */
		private long getRemoteValue(String key) {
			try {
				// Any cache failure is reported as -1, the same value the callers treat as "no
				// version".
				return cache.getCounter(key);
			}catch(Exception e) {
				log.error("GetValue from remote server value error. key is "+key);
				return -1;
			}
		}
		
		/**
		 * 获取JVM中key值
		 * @param key
		 * @return
		 */
		private long getLocalValue(String key) {
			try {
				Long _local=local.get(key);
				// A key that is absent or stored as a negative number reads as -1.
				if(_local==null||_local<0) {
					return -1;
				}
				return _local;
			}catch(Exception e) {
				log.error("GetValue from JVM server value error. key is "+key,e);
				return -1;
			}
		}
		
		@Override
		public long getVersion(String key) {
			long _start=System.currentTimeMillis();
			String _key=getKey(key);
			long jvm=getLocalValue(_key);
			long cv=getRemoteValue(_key);
			log.info(new StringBuilder().append("getVersion key is ").append(_key).append(",JVM value is ").append(jvm).append(" Remote value is ").append(cv).toString());
			// Worked cases: jvm -1, cv 5 gives 5; jvm 3, cv 5 gives 5; jvm 7, cv 5 gives 7; both
			// -1 gives -1.
			long _ret=-1;
			if(jvm<0) {
				_ret=cv;
			}else {
				if(jvm<cv) {
					_ret=cv;
				}else {
					_ret=jvm;
				}
			}
			long _end=System.currentTimeMillis();
			log.info(new StringBuilder().append("getVersion key is ").append(_key).append(",return value is ").append(_ret).append(", user time ").append(_end-_start).append(" ms.").toString());
			return _ret;
		}

		@Override
		public long incrVersion() {
			return incrVersion(null);
		}

		// For example, with system "app", key "order" gives "app_order", and a null or blank key
		// gives "app".
		private String getKey(String key) {
			String _key=null;
			if(!StringUtils.isBlank(key)) {
				_key=SYSTEM+"_"+key;
			}else {
				_key=SYSTEM;
			}
			return _key;
		}
		
		@Override
		public long incrVersion(String key) {
			long _start=System.currentTimeMillis();
			String _key=getKey(key);
			boolean flag=false;
			ILock lock=LockFactory.newLock();
			long _ret=-1;
			try {
				// Waits on the lock named key+"_lock" for up to 120000 ms; if the lock is not
				// taken, the cache is left untouched and -1 is returned.
				flag=lock.getLockTimeout(_key+"_lock", 120000L);
				log.info(new StringBuilder().append("incrVersion key is ").append(_key).append(" Operation lock ").append(flag).toString());
				if(flag) {
					cache.storeLock(_key, 1L);
					_ret=cache.incr(_key);	
				}
				long _end=System.currentTimeMillis();
				log.info(new StringBuilder().append("incrVersion key is ").append(_key).append(",Operation lock ").append(flag).append(",return value is ").append(_ret).append(", user time ").append(_end-_start).append(" ms.").toString());
				return _ret;
			}finally {
				// The lock is released only when it was taken, even if storeLock or incr throws.
				if(flag) {
					lock.releaseLock(_key+"_lock");
				}
			}
		}

		@Override
		public int flashVersion(IFlushHandle handle, boolean checkVersion) {
			return flashVersion(null, handle, checkVersion);
		}

		@Override
		public int flashVersion(String key, IFlushHandle handle,
				boolean checkVersion) {
			// The public entry adds the system prefix here; the scheduled path calls _flashVersion
			// with keys it has already built.
			return _flashVersion(getKey(key),handle,checkVersion);
		}
		
		/**
		 * 刷新版本号并执行handle
		 * 当 checkVersion=false 不校验版本 直接执行handle
		 * 当 checkVersion=true 比较JVM与远程缓存中的版本号
		 * 		JVM中无版本号时执行handle 成功则JVM版本号取远程的值(远程小于1时两端都设为1)
		 * 		远程版本号小于1时 将远程的值设为JVM的值 不执行handle
		 * 		两端不一致时执行handle 成功则以较大的值同步两端
		 * 	函数返回值 0(不需运行) 1(外部运行成功) -1(外部运行失败)
		 * @param _key
		 * @param handle
		 * @param checkVersion
		 * @return
		 */
		private synchronized int _flashVersion(String _key,IFlushHandle handle, boolean checkVersion){
				// Worked cases with checkVersion true: jvm -1, cv 0, handler ok sets both to 1;
				// jvm 4, cv 0 stores 4 remotely, returns 0 and skips the handler; jvm 4, cv 6,
				// handler ok sets local to 6; jvm 6, cv 4, handler ok raises remote by 2; equal
				// values return 0. A failed handler returns -1 and changes nothing, so the next
				// pass retries.
				long _start=System.currentTimeMillis();
				int _ret=-1;
				boolean _handled=false;
				// When checkVersion is false, jvm and cv stay 0, and those zeros are what the
				// result bean records.
				long jvm=0,cv=0;
				try {
					if(!checkVersion) {
						_handled=handle.handle();
						if(_handled) {
							_ret= 1;	
						}else {
							_ret= -1;
						}
					}else {	
						jvm=getLocalValue(_key);
						cv=getRemoteValue(_key);
						log.info(new StringBuilder().append("flashVersion key is ").append(_key).append(",JVM value is ").append(jvm).append(" Remote value is ").append(cv).toString());
						if(jvm<0) {
							_handled=handle.handle();
							if(_handled) {
								if(cv<1) {
									cache.storeLock(_key, 1L);
									local.put(_key, 1L);
								}else {
									local.put(_key, cv);
								}
								_ret= 1;
							}else {
								_ret= -1;
							}
						}else {
							if(cv<1) {
								cache.storeLock(_key, jvm);
								_ret= 0;
							}else {
								if(jvm!=cv) {
									_handled=handle.handle();
									if(_handled) {
										if(jvm>cv) {
											cache.incr(_key, jvm-cv);
										}else {
											local.put(_key, cv);
										}
										_ret= 1;
									}else {
										_ret= -1;
									}
								}else {
									_ret= 0;
								}
							}
						}
					}
				}catch(Exception e) {
					log.error("flashVersion key is "+_key+" error!",e);
					// Every branch sets _ret only after its handler and cache calls, so an
					// exception returns -1; the finally block still runs first.
					return _ret;
				}finally {
					// The result is pushed onto the Redis list only when the _init_hander setting
					// for this full key is true and the cache is an IJedisClient. A push error is
					// logged and does not change the returned value.
					boolean _handLog=GlobalConfig.getBooleanProperty("flush-version",_key+"_init_hander");
					long _end=0;
					boolean _isLog=false;
					if(_handLog) {
						_end=System.currentTimeMillis();
						FlushResultBean bean=new FlushResultBean(HdToolProperties.getToolSystem(),_key,handle.getClass().toString(),checkVersion,jvm,cv,_start,_end,_end-_start,_ret);
						if(cache instanceof IJedisClient) {
							IJedisClient client=(IJedisClient)cache;
							_isLog=true;
							try {
								//将执行结果压入Redis列表
								client.llpush("hd_tool_flush_version_log",bean);
							}catch(Throwable e) {
								log.error("flashVersion key is "+_key+" save to Redis error!",e);
							}
						}
					}else {
						_end=System.currentTimeMillis();
					}
					log.info(new StringBuilder().append("flashVersion key is ").append(_key).append(", checkVersion is ").append(checkVersion).append(
		   					", flushHandle is ").append(handle.getClass()).append(", return value is ").append(_ret).append(", log ").append(_isLog).append(
		   					", user time ").append(_end-_start).append(" ms.").toString());
				}
				return _ret;
		}
		@Override
		public void stop() {
			// Only clears the loop flag; the thread is not interrupted.
			this.flag=false;
		}
}
