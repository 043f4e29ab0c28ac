/*
 * Returns a fixed placeholder user name, whatever session is passed in.
 */
package com.melrolix.hd.tools.session;

import javax.servlet.http.HttpSession;

public class DefualSinoSessionUser extends AbstractSinoSessionUser {

	@Override
	public String getUser(HttpSession session) {
		return "DefualSinoSessionUser";
	}

}
