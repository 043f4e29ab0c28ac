package com.melrolix.hd.tools.uitl.operate;

/**
 * One operator of the expression evaluator: its text, its operand count and its priorities
 * inside and outside the stack.
 */
public interface IOperationBean {

    public String getOperStr();

    public int getOperNum();

    public int getInPri();

    public int getOutPri();

    public Object doOper(Object[] object) throws OperationException;
}
