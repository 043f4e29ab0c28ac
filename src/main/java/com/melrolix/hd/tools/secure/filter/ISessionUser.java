package com.melrolix.hd.tools.secure.filter;

/**
 * Object stored in the session under sessionKey when type is user. getUserKey() identifies the
 * client.
 */
public interface ISessionUser {

	/**
	 * 获取用户标识
	 *
	 * @return 用户标示
	 */
	public String getUserKey();
}
