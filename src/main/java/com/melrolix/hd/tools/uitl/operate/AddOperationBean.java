/*
 * Implements '+' on two operands: a null side yields the other operand, a String on either side
 * gives concatenation with outer brackets stripped, and otherwise the result is a numeric sum.
 */
package com.melrolix.hd.tools.uitl.operate;

class AddOperationBean extends AbstractOperationBean {

    private char left_brackets = '[';
    private char right_brackets = ']';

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
        return "+";
    }

    @Override
    public int getOperNum() {
        return 2;
    }

    @Override
    protected Object doOperationInner(Object[] object) throws Exception {
        Object first = object[0];
        Object second = object[1];

        // 只有一个是NULL的时候,就按照另一个运行
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }

        // 两个都不为null,判断类型

        // 如果是字符串就拼接一下
        if (first instanceof String || second instanceof String) {
            // object[1] comes first in the result and each side loses one outer '[' ']' pair, so
            // {"[b]", "[a]"} gives "ab"; a Number paired with a String is joined through its
            // toString.
            return new StringBuilder(change(second.toString())).append(change(first.toString())).toString();
        }

        // A non-Number here throws ClassCastException, which doOper wraps. Only Double selects
        // decimal addition; every other Number goes through longValue, and long sums wrap on
        // overflow.
        Number num_first = (Number) first;
        Number num_second = (Number) second;

        // 如果有一个是小数，都按照小数运算
        if (first instanceof Double || second instanceof Double) {
            return num_first.doubleValue() + num_second.doubleValue();
        }

        return num_first.longValue() + num_second.longValue();
    }

    private String change(String str) {
        int length = str.length();
        if (length >= 2 && str.charAt(0) == left_brackets && str.charAt(length - 1) == right_brackets) {
            return str.substring(1, length - 1);
        }
        return str;
    }
}
