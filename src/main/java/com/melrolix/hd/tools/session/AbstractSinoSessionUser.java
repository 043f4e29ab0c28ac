package com.melrolix.hd.tools.session;

import javax.servlet.http.HttpSession;

/***
 * 通过session获取用户名的抽象类
 *
 */
public abstract class AbstractSinoSessionUser {

	/**
	 * 获取当前用户名
	 */
	public abstract String getUser(HttpSession session);
	
}
