/*
 * Implements '%' as object[1] modulo object[0] with Java's sign rule, so {3, -7} gives -1 and
 * {3.0, 7} gives 1.0.
 */
package com.melrolix.hd.tools.uitl.operate;

class ModOperationBean extends AbstractOperationBean {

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
        return "%";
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

        // 如果有一个是小数，都按照小数运算
        if (first instanceof Double || second instanceof Double) {
            return num_second.doubleValue() % num_first.doubleValue();
        }

        // A long divisor of zero throws ArithmeticException, which doOper wraps, while the double
        // branch gives NaN instead.
        return num_second.longValue() % num_first.longValue();
    }
}
