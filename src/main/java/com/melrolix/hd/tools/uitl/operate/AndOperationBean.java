/*
 * Implements '&&' by reading each operand's toString as a boolean.
 */
package com.melrolix.hd.tools.uitl.operate;

class AndOperationBean extends AbstractOperationBean {

    @Override
    public int getInPri() {
        return 11;
    }

    @Override
    public int getOutPri() {
        return 11;
    }

    @Override
    public String getOperStr() {
        return "&&";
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
        	// Boolean.valueOf is true only for a case-insensitive "true", so "yes" or 1 count as
        	// false; a null operand throws on toString and the catch returns false.
        	boolean bf=Boolean.valueOf(first.toString());
            boolean bs=Boolean.valueOf(second.toString());
            if(bf&&bs)
               return true;
            else    
                return false;
            
        } catch (Exception e) {
            return false;
        }
    }
}
