/*
 * Implements '>=' as object[1] >= object[0] compared as doubles, so {3, 5} gives true.
 */
package com.melrolix.hd.tools.uitl.operate;

class GreateEqualOperationBean extends AbstractOperationBean {

    @Override
    public int getInPri() {
        return 6;
    }

    @Override
    public int getOutPri() {
        return 6;
    }

    @Override
    public String getOperStr() {
        return ">=";
    }

    @Override
    public int getOperNum() {
        return 2;
    }

    @Override
    protected Object doOperationInner(Object[] object) throws Exception {
        // Any failure, including a null or non-Number operand, returns false instead of reaching
        // doOper, so an operand pair that can't be compared looks the same as a false comparison.
        try {
            Object first = object[0];
            Object second = object[1];

            Number num_first = (Number) first;
            Number num_second = (Number) second;

            if (num_second.doubleValue() >= num_first.doubleValue()) {
                return true;
            }
            else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
