/*
 * The "?" operator is only a marker: having zero operands, Operation's evaluator skips it and
 * leaves the condition on the stack for ":".
 */
package com.melrolix.hd.tools.uitl.operate;

class TernaryQuestionOperationBean extends AbstractOperationBean {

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
		return "?";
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
