package com.melrolix.hd.tools.net.httpsqs;

/**
 * 实现这个接口的要保证线程安全<br>
 * 实现类 不负责重试<br>
 * 记录异常日志
 */
public interface IHandle
{
	/**
	 * 处理逻辑
	 * @param data 待处理内容
	 */
	public void handle(String data);
}
