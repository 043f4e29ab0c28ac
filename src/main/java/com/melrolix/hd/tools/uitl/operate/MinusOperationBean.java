/*
 * Implements '-' as object[1] minus object[0], so {3, 10} gives 7 as a Long.
 */
package com.melrolix.hd.tools.uitl.operate;

class MinusOperationBean extends AbstractOperationBean {

    @Override
    public int getInPri() {
        return 4;
    }

    @Override
    public int getOutPri() {
        return 4;
    }

    @Override
    public String getOperStr() {
        return "-";
    }

    @Override
    public int getOperNum() {
        return 2;
    }

    @Override
    protected Object doOperationInner(Object[] object) throws Exception {
        Object first = object[0];
        Object second = object[1];

        // Null or non-Number operands throw ClassCastException or NullPointerException, which
        // doOper wraps; only Double selects decimal arithmetic, and other Number types use
        // longValue.
        Number num_first = (Number) first;
        Number num_second = (Number) second;

        // 如果有一个是小数，都按照小数运算
        if (first instanceof Double || second instanceof Double) {
            return num_second.doubleValue() - num_first.doubleValue();
        }

        return num_second.longValue() - num_first.longValue();
    }
}
