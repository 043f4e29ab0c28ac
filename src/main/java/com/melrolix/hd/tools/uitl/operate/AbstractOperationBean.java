/*
 * Base for the operator beans in this package: doOper checks the operand array against getOperNum,
 * logs the call, then delegates to the subclass's doOperationInner. Any exception a subclass lets
 * escape, such as a ClassCastException from a non-numeric operand or an ArithmeticException from a
 * long remainder by zero, is wrapped in an OperationException naming the operator.
 */
package com.melrolix.hd.tools.uitl.operate;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractOperationBean implements IOperationBean {
    private static final Logger logger = LoggerFactory.getLogger(AbstractOperationBean.class);

    @Override
    public Object doOper(Object[] object) throws OperationException {

        // A null array is rejected before the length check, which would otherwise throw a
        // NullPointerException.
        if (object == null) {
            throw new OperationException(toString() + " opertion objects is null! ");
        }

        // Arity must match exactly, so a binary operator given three operands fails here rather
        // than ignoring the extra one.
        if (getOperNum() != object.length) {
            throw new OperationException(toString() + " opertion objects's length is not equal OperNum. length = ["
                    + object.length + "]");
        }
        debug(getOperStr() + " = " + Arrays.toString(object));
        try {
            return doOperationInner(object);
        } catch (Exception e) {
            debug("opertion [" + getOperStr() + "]" + e.getMessage());
            throw new OperationException(" opertion [" + getOperStr() + "]", e);
        }
    }

    protected abstract Object doOperationInner(Object[] object) throws Exception;

    public String toString() {
        return "OperStr = [" + getOperStr() + "]" + "\tInPri = [" + getInPri() + "]" + "\tOutPri = [" + getOutPri()
                + "]" + "\tOperNum = [" + getOperNum() + "]";
    }

    //
    // 以下写日志
    //

    public void debug(String message) {
        if (logger.isDebugEnabled()) {
            logger.debug(message);
        }
    }

    public void info(String message) {
        if (logger.isInfoEnabled()) {
            logger.info(message);
        }
    }

    public void error(String message) {
        logger.error(message);
    }

    public void error(String message, Throwable t) {
        logger.error(message, t);
    }
}
