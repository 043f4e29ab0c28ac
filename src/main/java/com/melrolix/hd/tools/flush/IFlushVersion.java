package com.melrolix.hd.tools.flush;

/**
 * Keys are resolved to the system name, or to system_key. A version is the larger of the JVM copy
 * and the remote cache counter.
 */
public interface IFlushVersion {
	/**
	 * 获取版本号，若版本号不存在 默认版本号为-1
	 * @return
	 */
	public abstract long getVersion();
	
	/**
	 * 获取版本号，若版本号不存在 默认版本号为-1
	 * @param key
	 * @return
	 */
	public abstract long getVersion(String key);
	
	/**
	 * 版本号递增 递增成功返回正数，递增失败返回-1
	 * @return
	 */
	public abstract long incrVersion();
	
	/**
	 * 版本号递增 递增成功返回正数，递增失败返回-1
	 * @param key
	 * @return
	 */
	public abstract long incrVersion(String key);
	
	/**
	 * 互斥 刷新缓存 使用系统名称作为key 运行中请勿插入sleep等类似方法 这将导致下次执行时间延后
	 * @param handle 需要刷新的内容
	 * @param checkVersion 为true校验jvm版本号是否需要刷新，为false 则直接发生外部操作
	 * @return 0(不需运行) 1(外部运行成功) -1(外部运行失败)
	 */
	public abstract int flashVersion(IFlushHandle handle, boolean checkVersion);
	
	/**
	 * 互斥 刷新缓存 使用 系统名称_key 作为key 运行中请勿插入sleep等类似方法 这将导致下次执行时间延后
	 * @param key
	 * @param handle 需要刷新的内容
	 * @param checkVersion 为true校验jvm版本号是否需要刷新，为false 则直接发生外部操作
	 * @return 0(不需运行) 1(外部运行成功) -1(外部运行失败)
	 */
	public abstract int flashVersion(String key, IFlushHandle handle, boolean checkVersion);
	
	/**
	 * 停止运行
	 */
	public abstract void stop();
}
