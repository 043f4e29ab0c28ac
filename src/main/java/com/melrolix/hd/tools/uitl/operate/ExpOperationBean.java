/*
 * Implements '^' as object[1] raised to object[0] via Math.pow, so {2, 3} gives 9.0; the result is
 * always a Double.
 */
package com.melrolix.hd.tools.uitl.operate;

class ExpOperationBean extends AbstractOperationBean {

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
        return "^";
    }

    @Override
    public int getOperNum() {
        return 2;
    }

    @Override
    protected Object doOperationInner(Object[] object) throws Exception {
        Object first = object[0];
        Object second = object[1];

        // A null or non-Number operand throws here, and doOper wraps the exception.
        Number num_first = (Number) first;
        Number num_second = (Number) second;

        return Math.pow(num_second.doubleValue(), num_first.doubleValue());
    }
}
