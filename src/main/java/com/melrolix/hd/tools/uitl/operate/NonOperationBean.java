/*
 * Implements unary '!' by reading the operand's toString as a boolean and negating it; only a
 * case-insensitive "true" yields false, so "no" or 0 yields true, while a null operand hits the
 * catch and also yields false.
 */
package com.melrolix.hd.tools.uitl.operate;

class NonOperationBean extends AbstractOperationBean {

    @Override
    public int getInPri() {
        return 9;
    }

    @Override
    public int getOutPri() {
        return 9;
    }

    @Override
    public String getOperStr() {
        return "!";
    }

    @Override
    public int getOperNum() {
        return 1;
    }

    @Override
    protected Object doOperationInner(Object[] object) throws Exception {
        Object first = object[0];

        try {
            boolean bf=Boolean.valueOf(first.toString());
            return !bf;
        } catch (Exception e) {
            return false;
        }
    }
}
