/*
 * Implements '<>' with the same list, string, boolean and number rules as '==' but negated.
 * Failures still return false, so an operand pair that can't be compared is neither equal nor
 * unequal.
 */
package com.melrolix.hd.tools.uitl.operate;

import org.apache.commons.lang.StringUtils;

class NoEqualOperationBean extends AbstractOperationBean {

    private char left_brackets = '[';
    private char right_brackets = ']';

    @Override
    public int getInPri() {
        return 7;
    }

    @Override
    public int getOutPri() {
        return 7;
    }

    @Override
    public String getOperStr() {
        return "<>";
    }

    @Override
    public int getOperNum() {
        return 2;
    }

    @Override
    protected Object doOperationInner(Object[] object) throws Exception {
        Object first = object[0];
        Object second = object[1];

        try {
            // An empty string in object[0] is compared as a plain string.
            if (first instanceof String) {
                String str_first = (String) first;
                int length = str_first.length();
                String[] strs = null;
                // "[a,b]" <> x is true only when x matches none of the listed items; "[" by itself
                // is treated as a plain string.
                if (length > 0 && str_first.charAt(0) == left_brackets && str_first.charAt(length - 1) == right_brackets) {
                    String str_s = str_first.substring(1, length - 1);
                    // Blank content like "[]" is unequal to any object whose toString is
                    // non-blank, and equal to null.
                    if (StringUtils.isBlank(str_s)) {// 有可能是空，也有可能是null比较
                        if (second == null) {// null和[]比较
                            return false;
                        }
                        else {// 判断第二个是否为真blank
                            return !StringUtils.isBlank(second.toString());
                        }
                    }
                    // Splitting on ',' drops empty tokens but keeps spaces, so "[1, 2]" yields "1"
                    // and " 2".
                    strs = StringUtils.split(str_s, ',');
                    if (second instanceof Boolean) {
                        Boolean b_second = (Boolean) second;
                        // Negation applies only to a finished search: if an item fails to parse,
                        // the helper throws and the catch returns false, not true.
                        return !equal(strs, b_second);
                    }
                    else if (second instanceof Number) {
                        Number num_second = (Number) second;
                        return !equal(strs, num_second);
                    }
                    else {
                        String s_second = (String) second;
                        return !equal(strs, s_second);
                    }
                }
                else {
                    // A null object[1] gives true here, since equalsIgnoreCase is false for a
                    // non-null first string; a non-String gives false through the cast failure.
                    String s_second = (String) second;
                    return !StringUtils.equalsIgnoreCase(str_first, s_second);
                }
            }
            else if (first instanceof Boolean && second instanceof Boolean) {
                Boolean b_first = (Boolean) first;
                Boolean b_second = (Boolean) second;
                return !b_first.equals(b_second);
            }
            else { // 默认是numebr类型，如果不是，则转换异常
                // Null or non-Number operands end in the catch, so {true, 1} is false here just as
                // it is for '=='.
                Number num_first = (Number) first;
                Number num_second = (Number) second;

                // Longs compare exactly, other numbers as doubles, so 1.5 and 1.2 differ.
                if (num_first instanceof Long && num_second instanceof Long
                        ? num_second.longValue() != num_first.longValue()
                        : num_second.doubleValue() != num_first.doubleValue()) {
                    return true;
                }
                else {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    private Boolean equal(String[] strs, String str) {
        for (String s : strs) {
            if (StringUtils.equalsIgnoreCase(s, str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Boolean items never fail to parse: "[x]" <> true is true because "x" reads as false.
     */
    private Boolean equal(String[] strs, Boolean b) {
        for (String s : strs) {
            if (Boolean.valueOf(s).equals(b)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same parsing as in '==': "[1,2]" <> 3L is true, "[1,2]" <> 2.0 is false, and a double item
     * such as "1.5" against a Long throws.
     */
    private Boolean equal(String[] strs, Number number) {
        if (number instanceof Long) {
            for (String s : strs) {
                if (Long.valueOf(s).longValue() == number.longValue()) {
                    return true;
                }
            }
        }
        else {
            for (String s : strs) {
                if (Double.valueOf(s).doubleValue() == number.doubleValue()) {
                    return true;
                }
            }
        }
        return false;
    }
}
