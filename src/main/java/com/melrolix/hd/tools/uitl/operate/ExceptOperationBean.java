/*
 * Implements '/' as object[1] divided by object[0] in double arithmetic, so {4, 10} gives 2.5 even
 * for Long operands.
 */
package com.melrolix.hd.tools.uitl.operate;

class ExceptOperationBean extends AbstractOperationBean {

    @Override
    public int getInPri() {
        return 3;
    }

    @Override
    public int getOutPri() {
        return 3;
    }

    @Override
    public String getOperStr() {
        return "/";
    }

    @Override
    public int getOperNum() {
        return 2;
    }

    @Override
    protected Object doOperationInner(Object[] object) throws Exception {
        Object first = object[0];
        Object second = object[1];

        Number num_first = (Number) first;
        Number num_second = (Number) second;

        // Division by zero does not throw here: {0, 1} gives Infinity and {0, 0} gives NaN.
        return num_second.doubleValue() / num_first.doubleValue();
    }
}
