/*
 * Implements '==' for strings, booleans and numbers, where a bracketed list in object[0] means
 * object[1] equals any listed item. Strings compare ignoring case, and any cast or parse failure
 * returns false instead of reaching doOper.
 */
package com.melrolix.hd.tools.uitl.operate;

import org.apache.commons.lang.StringUtils;

class EqualOperationBean extends AbstractOperationBean {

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
        return "==";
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
                // A first operand like "[a,b]" is read as a list; "[" alone fails the closing
                // check because its last character is also '['.
                if (length > 0 && str_first.charAt(0) == left_brackets && str_first.charAt(length - 1) == right_brackets) {
                    String str_s = str_first.substring(1, length - 1);
                    // Blank content such as "[]" or "[ ]" matches null or any object whose
                    // toString is blank.
                    if (StringUtils.isBlank(str_s)) {// 有可能是空，也有可能是null比较
                        if (second == null) {// null和[]比较
                            return true;
                        }
                        else {// 判断第二个是否为真blank
                            return StringUtils.isBlank(second.toString());
                        }
                    }
                    // StringUtils.split drops empty tokens but keeps spaces, so "[1,,2]" gives "1"
                    // and "2" while "[1, 2]" gives "1" and " 2".
                    strs = StringUtils.split(str_s, ',');
                    if (second instanceof Boolean) {
                        Boolean b_second = (Boolean) second;
                        return equal(strs, b_second);
                    }
                    else if (second instanceof Number) {
                        Number num_second = (Number) second;
                        return equal(strs, num_second);
                    }
                    else {
                        // A null object[1] matches no item; a non-String object fails the cast and
                        // the catch returns false.
                        String s_second = (String) second;
                        return equal(strs, s_second);
                    }
                }
                else {
                    // A non-String object[1] fails the cast and yields false, and null yields
                    // false because equalsIgnoreCase matches null only with null.
                    String s_second = (String) second;
                    return StringUtils.equalsIgnoreCase(str_first, s_second);
                }
            }
            else if (first instanceof Boolean && second instanceof Boolean) {
                Boolean b_first = (Boolean) first;
                Boolean b_second = (Boolean) second;

                return b_first.equals(b_second);
            }
            else { // 默认是numebr类型，如果不是，则转换异常
                // A null or non-Number operand either fails the cast or throws on doubleValue, and
                // the catch turns both into false.
                Number num_first = (Number) first;
                Number num_second = (Number) second;

                // Longs compare exactly, other numbers as doubles, so 1.5 and 1.2 differ.
                if (num_first instanceof Long && num_second instanceof Long
                        ? num_second.longValue() == num_first.longValue()
                        : num_second.doubleValue() == num_first.doubleValue()) {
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
     * Boolean.valueOf never throws, so unreadable items count as false: "[x]" == false is true.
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
     * Example: "[1,2,3]" with Long 2 matches via Long.valueOf, and with Double 2.0 each item is
     * parsed as a double. An item Long.valueOf can't parse, like "2.5" or " 2", throws and the
     * caller returns false even if a later item would match.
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
