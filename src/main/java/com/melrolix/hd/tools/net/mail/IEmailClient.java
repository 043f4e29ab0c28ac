package com.melrolix.hd.tools.net.mail;

import java.io.File;

/**
 * Sending contract: each overload returns whether the mail was sent, or throws EmailException.
 * Single-address forms and array forms behave the same. In AbstractEmailClient a null message,
 * title or recipient array raises EmailException rather than returning false.
 */
public interface IEmailClient {

    // --------------------------------------------------------------------------
    // public method
    // --------------------------------------------------------------------------
	/**
	 * 发送邮件
	 * 
	 * @param toUsers
	 *            收件人地址
	 * @param msg
	 *            邮件内容
	 * @param title
	 *            邮件主题
	 * @return 邮件是否发送成功
	 * 
	 * @throws EmailException
	 */
    boolean send( String toUsers, String msg, String title )
                                                            throws EmailException;

    /**
     * 发送邮件
     * @param toUsers
     * @param ccUser
     * @param msg
     * @param title
     * @return
     * @throws EmailException
     */
    boolean send( String toUsers, String ccUser, String msg, String title )
                                                                           throws EmailException;

    /**
     * 发送邮件
     * @param toUsers
     * @param msg
     * @param title
     * @param file
     * @return
     * @throws EmailException
     */
    boolean send( String toUsers, String msg, String title, File file )
                                                                       throws EmailException;

    /**
     * 发送邮件
     * @param toUsers
     * @param ccUser
     * @param msg
     * @param title
     * @param file
     * @return
     * @throws EmailException
     */
    boolean send( String toUsers, String ccUser, String msg, String title, File file )
                                                                                      throws EmailException;

    /**
     * 发送邮件
     * @param toUsers
     * @param msg
     * @param title
     * @param files
     * @return
     * @throws EmailException
     */
    boolean send( String toUsers, String msg, String title, File[] files )
                                                                          throws EmailException;

    /**
     * 发送邮件
     * @param toUsers
     * @param ccUser
     * @param msg
     * @param title
     * @param files
     * @return
     * @throws EmailException
     */
    boolean send( String toUsers, String ccUser, String msg, String title, File[] files )
                                                                                         throws EmailException;

    /**
     * 发送邮件
     * @param toUsers
     * @param msg
     * @param title
     * @return
     * @throws EmailException
     */
    boolean send( String[] toUsers, String msg, String title )
                                                              throws EmailException;

    /**
     * 发送邮件
     * @param toUsers
     * @param ccUser
     * @param msg
     * @param title
     * @return
     * @throws EmailException
     */
    boolean send( String[] toUsers, String[] ccUser, String msg, String title )
                                                                               throws EmailException;

    /**
     * 发送邮件
     * @param toUsers
     * @param msg
     * @param title
     * @param file
     * @return
     * @throws EmailException
     */
    boolean send( String[] toUsers, String msg, String title, File file )
                                                                         throws EmailException;

    /**
     * 发送邮件
     * @param toUsers
     * @param ccUser
     * @param msg
     * @param title
     * @param file
     * @return
     * @throws EmailException
     */
    boolean send( String[] toUsers, String[] ccUser, String msg, String title, File file )
                                                                                          throws EmailException;

    /**
     * 发送邮件
     * @param toUsers
     * @param msg
     * @param title
     * @param files
     * @return
     * @throws EmailException
     */
    boolean send( String[] toUsers, String msg, String title, File[] files )
                                                                            throws EmailException;

    /**
     * 发送邮件
     * @param toUsers
     * @param ccUser
     * @param msg
     * @param title
     * @param files
     * @return
     * @throws EmailException
     */
    boolean send( String[] toUsers, String[] ccUser, String msg, String title, File[] files )
                                                                                              throws EmailException;

}
