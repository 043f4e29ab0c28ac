/*
 * The ")" operator: out-priority 15 lets it pop the ~, ||, |, ? and : operators down to its "(".
 * Operation never pushes or evaluates it.
 */
package com.melrolix.hd.tools.uitl.operate;

class RightBracketOperationBean extends AbstractOperationBean {

	@Override
	public int getInPri() {
		return 16;
	}

	@Override
	public int getOutPri() {
		return 15;
	}

	@Override
	public String getOperStr() {
		return ")";
	}

	@Override
	public int getOperNum() {
		return 0;
	}

	@Override
	protected Object doOperationInner(Object[] object) throws Exception {
		return null;
	}

}
