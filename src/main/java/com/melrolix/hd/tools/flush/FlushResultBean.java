/*
 * Serializable record of one _flashVersion run, pushed onto a Redis list for later inspection. It
 * holds the system name, the version key, the handler class name, whether versions were checked,
 * the JVM and cache versions seen, the start and end times, the elapsed milliseconds and the
 * result code. It is filled entirely by the constructor; the setters and toString serve whoever
 * reads the entries back.
 */
package com.melrolix.hd.tools.flush;

import java.io.Serializable;
import java.util.Date;

/**
 * 存入缓存时 实体操作类
 */
public class FlushResultBean  implements Serializable{

	/**
	 * A fixed id keeps stored entries deserializable across compatible changes to this class.
	 */
	private static final long serialVersionUID = 3792785299035232428L;
	/**
	 * 此对象为递增的key
	 */
	private String key;
	/**
	 * 运行的handle类名
	 */
	private String handClass;
	/**
	 * 是否校验版本为true
	 */
	private boolean checkVersion;
	/**
	 * JVM版本号 无校验时为0
	 */
	private long vmVersion;
	/**
	 * 远程缓存版本号 无校验时为0
	 */
	private long cacheVersion;
	/**
	 * 执行开始时间
	 */
	private Date startDate;
	/**
	 * 执行结束时间
	 */
	private Date endDate;
	/**
	 * 执行耗时
	 */
	private long useTime;
	/**
	 * 结果
	 */
	private long retValue;
	
	/**
	 * System name passed in by the caller; it also serves as the key when none is given.
	 */
	private String system;
	
	public FlushResultBean(String system,String key,String handClass,boolean checkVersion,long vmVersion,long cacheVersion,long startDate,long endDate,long useTime,long retValue) {
		// A null key falls back to the system name.
		this.key=key==null?system:key;
		this.system=system;
		this.handClass=handClass;
		this.checkVersion=checkVersion;
		this.vmVersion=vmVersion;
		this.cacheVersion=cacheVersion;
		// Millisecond timestamps are wrapped in Date objects, so a start of 0 becomes the epoch.
		this.startDate=new Date(startDate);
		this.endDate=new Date(endDate);
		this.useTime=useTime;
		// retValue holds the 0, 1 or -1 code from _flashVersion, widened to long.
		this.retValue=retValue;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getHandClass() {
		return handClass;
	}
	public void setHandClass(String handClass) {
		this.handClass = handClass;
	}
	public boolean isCheckVersion() {
		return checkVersion;
	}
	public void setCheckVersion(boolean checkVersion) {
		this.checkVersion = checkVersion;
	}
	public long getVmVersion() {
		return vmVersion;
	}
	public void setVmVersion(long vmVersion) {
		this.vmVersion = vmVersion;
	}
	public long getCacheVersion() {
		return cacheVersion;
	}
	public void setCacheVersion(long cacheVersion) {
		this.cacheVersion = cacheVersion;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public long getUseTime() {
		return useTime;
	}
	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}
	public long getRetValue() {
		return retValue;
	}
	public void setRetValue(long retValue) {
		this.retValue = retValue;
	}
	public String getSystem() {
		return system;
	}
	public void setSystem(String system) {
		this.system = system;
	}
	@Override
	public String toString() {
		// The dates print in Date's default toString format.
		return new StringBuilder().append("FlushResultBean [key=").append(key)
				.append(", handClass=").append(handClass).append(
						", checkVersion=").append(checkVersion).append(
						", vmVersion=").append(vmVersion).append(
						", cacheVersion=").append(cacheVersion).append(
						", startDate=").append(startDate).append(", endDate=")
				.append(endDate).append(", useTime=").append(useTime).append(
						", retValue=").append(retValue).append(", system=")
				.append(system).append("]").toString();
	}
}
