/*
 * The "||" operator returns true when either operand's text equals "true" ignoring case, so 1 ||
 * true gives true and 1 || 0 gives false; a null operand makes it false.
 */
package com.melrolix.hd.tools.uitl.operate;

class OrOperationBean extends AbstractOperationBean {

	@Override
	public int getInPri() {
		return 12;
	}

	@Override
	public int getOutPri() {
		return 12;
	}

	@Override
	public String getOperStr() {
		return "||";
	}

	@Override
	public int getOperNum() {
		return 2;
	}

	@Override
	protected Object doOperationInner(Object[] object) throws Exception {
		Object first = object[0], second = object[1];
		try {
			boolean bf = Boolean.valueOf(first.toString());
			boolean bs = Boolean.valueOf(second.toString());
			if (!bf && !bs) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
