/*
 * The "~" operator: since Operation pops the right operand first, a~b fully matches text a against
 * regex b; a null operand or an invalid pattern gives false.
 */
package com.melrolix.hd.tools.uitl.operate;

import java.util.regex.Pattern;

/**
 * 表达式正则匹配
 *
 */
class RegOperationBean extends AbstractOperationBean {

	@Override
	public int getInPri() {
		return 2;
	}

	@Override
	public int getOutPri() {
		return 2;
	}

	@Override
	public String getOperStr() {
		return "~";
	}

	@Override
	public int getOperNum() {
		return 2;
	}

	@Override
	protected Object doOperationInner(Object[] object) throws Exception {
		Object first = object[0], second = object[1];
		try{
			return	Pattern.matches(first.toString(), second.toString()); 
		}catch(Exception e){
			return	false;
		}
	}
}
