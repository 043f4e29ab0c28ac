/*
 * Describes '(' with getInPri 15, getOutPri 1 and no operands; evaluating it yields null, since
 * doOper passes the empty array straight through.
 */
package com.melrolix.hd.tools.uitl.operate;

class LeftBracketOperationBean extends AbstractOperationBean {

    @Override
    public int getInPri() {
        return 15;
    }

    @Override
    public int getOutPri() {
        return 1;
    }

    @Override
    public String getOperStr() {
        return "(";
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
