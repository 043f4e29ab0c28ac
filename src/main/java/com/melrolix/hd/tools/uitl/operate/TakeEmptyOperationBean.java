/*
 * The "|" operator: a|b yields a unless it is null, then b, because objects[1] holds the left
 * operand; {name}|guest gives guest when name is null.
 */
package com.melrolix.hd.tools.uitl.operate;

/**
 * 取空
 *
 */
class TakeEmptyOperationBean extends AbstractOperationBean {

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
		return "|";
	}

	@Override
	public int getOperNum() {
		return 2;
	}
	
	@Override
	protected Object doOperationInner(Object[] object) throws Exception {
		Object first = object[0],second = object[1];
		if(second != null){
			return	second;
		}
		return	first;
	}
}
