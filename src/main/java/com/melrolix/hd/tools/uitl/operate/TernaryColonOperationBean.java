/*
 * The ":" half of c?a:b takes three values; since "?" adds none, they arrive top first as b, a, c.
 * If c's text equals "true" ignoring case, a is chosen; anything else selects b, and a null c
 * becomes an OperationException.
 */
package com.melrolix.hd.tools.uitl.operate;

class TernaryColonOperationBean extends AbstractOperationBean {

	private	char	left_brackets	= '[';
	
	private	char	right_brackets	= ']';
	
	@Override
	public int getInPri() {
		return 13;
	}

	@Override
	public int getOutPri() {
		return 13;
	}

	@Override
	public String getOperStr() {
		return ":";
	}

	@Override
	public int getOperNum() {
		return 3;
	}

	@Override
	protected Object doOperationInner(Object[] object) throws Exception {
		Object first = object[0],second = object[1],third = object[2];
		try{
			boolean bf = Boolean.valueOf(third.toString());
			if(bf){
				return	change(second);
			}
			return	change(first);
		}catch(Exception e){
			throw	new	OperationException(e);
		}
	}
	
	/**
	 * Strips one pair of square brackets from a string result, so "[x]" becomes "x"; other values
	 * pass unchanged.
	 */
	private	Object	change(Object o){
		if(o == null){
			return	o;
		}
		if(o	instanceof	String){
			String	str = (String) o;
			int	length = str.length();
			if(length>=2 && str.charAt(0)==left_brackets && str.charAt(length-1)==right_brackets){
				return	str.substring(1, length-1);
			}
		}
		return	o;
	}
}
