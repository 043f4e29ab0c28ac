/*
 * Base mail client that holds SMTP connection and sender settings with defaults, and routes every
 * send overload into one validated path. Each public send variant wraps single addresses and files
 * into arrays, passes null for absent cc, archive and attachment lists, and calls sendMessage.
 * sendMessage throws EmailException for a null recipient array, a blank body or subject, or a null
 * attachment entry, and only then calls the subclass's sendMsg. The settings are plain mutable
 * fields that sendMsg reads at send time, so a change applies to the next message sent.
 */
package com.melrolix.hd.tools.net.mail;

import java.io.File;
import java.net.Proxy;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractEmailClient implements IEmailClient {

    /**
     * 默认编码 GBK
     */
    protected String charset = "GBK";

    /**
     * 默认发件人
     */
    protected String from = "IEmailClient@sender.example";

    /**
     * smtp服务器地址
     */
    protected String smtpServer;

    /**
     * smtp服务器端口 默认：25
     */
    protected int smtpPort = 25;

    /**
     * smtp用户名
     */
    protected String user;

    /**
     * smtp密码
     */
    protected String password;

    /**
     * 代理服务器
     */
    protected Proxy proxy;
    
    /** 发件人昵称 */
    protected String nickName;

    /** 连接超时时间 */
    protected int connectTimeout = 60;
    
    /** socket超时时间 */
    protected int soTimeout = 60;

    // --------------------------------------------------------------------------
    // getters & setters
    // --------------------------------------------------------------------------
    public String getCharset() {
        return charset;
    }

    public void setCharset( final String charset ) {
        // EmailClient appends the charset to the body's content type; with the default this gives
        // text/html;charset=GBK.
        this.charset = charset;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom( final String from ) {
        // EmailClient.sendMsg overwrites a blank from with user and stores that value back in this
        // field, so it persists for later sends.
        this.from = from;
    }

    public String getSmtpServer() {
        return smtpServer;
    }

    public void setSmtpServer( final String smtpServer ) {
        this.smtpServer = smtpServer;
    }

    public int getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort( final int smtpPort ) {
        this.smtpPort = smtpPort;
    }

    public String getUser() {
        return user;
    }

    public void setUser( final String user ) {
        // A non-blank user makes EmailClient use SMTP authentication; user and password are also
        // passed to the transport connect.
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword( final String password ) {
        this.password = password;
    }

    public Proxy getProxy() {
        return proxy;
    }
    
    public String getNickName() {
		return nickName;
	}

	public void setNickName( String nickName ) {
		// A non-blank nickname becomes the display name of the sender address in EmailClient; a
		// blank one leaves the bare address.
		this.nickName = nickName;
	}

	public void setProxy( final Proxy proxy ) {
        // EmailClient casts the proxy's address to InetSocketAddress, so a proxy with any other
        // kind of address makes each send fail with EmailException.
        this.proxy = proxy;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout( final int connectTimeout ) {
        this.connectTimeout = connectTimeout;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public void setSoTimeout( final int soTimeout ) {
        this.soTimeout = soTimeout;
    }

    // --------------------------------------------------------------------------
    // public method
    // --------------------------------------------------------------------------
    public boolean send( final String toUsers, final String msg, final String title )
                                                                                     throws EmailException {
        // Single-address overloads wrap the argument in a one-element array. A null toUsers
        // becomes {null}, which passes the null-array check; EmailClient then drops the blank
        // entry and sends with no TO address.
        return sendMessage( new String[] { toUsers }, null, null, msg, title, null );
    }

    public boolean send( final String toUsers, final String ccusers, final String msg,
                         final String title ) throws EmailException {
        // A null ccusers becomes {null} rather than null, so EmailClient enters its cc branch, but
        // parse drops the blank entry and no CC is added.
        return sendMessage( new String[] { toUsers }, new String[] { ccusers }, null, msg, title, null);
    }

    public boolean send( final String toUsers, final String msg, final String title,
                         final File file ) throws EmailException {
        // A null file becomes {null}, which sendMessage rejects in its per-file loop.
        return sendMessage( new String[] { toUsers }, null, null, msg, title, new File[] { file } );
    }

    public boolean send( final String toUsers, final String ccusers, final String msg,
                         final String title, final File file ) throws EmailException {
        return sendMessage( new String[] { toUsers }, new String[] { ccusers }, null, msg, title, new File[] { file } );
    }

    public boolean send( final String toUsers, final String msg, final String title,
                         final File[] files ) throws EmailException {
        return sendMessage( new String[] { toUsers }, null, null, msg, title, files );
    }

    public boolean send( final String toUsers, final String ccUser, final String msg,
                         final String title, final File[] files ) throws EmailException {
        return sendMessage( new String[] { toUsers }, new String[] { ccUser }, null, msg, title, files );
    }

    public boolean send( final String toUsers, final String ccusers, final String aauser, final String msg,
				            final String title, 
				            final File[] files ) throws EmailException {
        // The archive address is added as a BCC recipient by EmailClient.
        return sendMessage( new String[] { toUsers }, new String[] { ccusers }, new String[] { aauser }, msg, title, files );
    }

    public boolean send( final String[] toUsers, final String msg, final String title )
                                                                                       throws EmailException {
        return sendMessage( toUsers, null, null, msg, title, null );
    }

    public boolean send( final String[] toUsers, final String[] ccusers, final String msg,
                         final String title ) throws EmailException {
        return sendMessage( toUsers, ccusers, null, msg, title, null );
    }

    public boolean send( final String[] toUsers, final String msg, final String title,
                         final File file ) throws EmailException {
        return sendMessage( toUsers, null, null, msg, title, new File[] { file } );
    }

    public boolean send( final String[] toUsers, final String[] ccusers, final String msg,
                         final String title, final File file ) throws EmailException {
        return sendMessage( toUsers, ccusers, null, msg, title, new File[] { file } );
    }

    public boolean send( final String[] toUsers, final String msg, final String title,
                         final File[] files ) throws EmailException {
        return sendMessage( toUsers, null, null, msg, title, files );
    }

    public boolean send( final String[] toUsers,  final String[] ccUser, final String msg,
                         final String title, final File[] files ) throws EmailException {
        return sendMessage( toUsers, ccUser, null, msg, title, files );
    }

    public boolean send( final String[] toUsers, final String[] ccusers, final String[] aauser, 
    		final String msg, final String title, final File[] files )
                                                                                          throws EmailException {
        // The all-array overload passes its arguments through unchanged, so null cc, archive or
        // files arrays mean none.
        return sendMessage( toUsers, ccusers, aauser, msg, title, files );
    }
    
    /* 
     * @param toUsers     收件人地址
     * @param ccusers     抄送人地址
     * @param aauser		        归档邮箱地址
     * @param msg         邮件内容
     * @param title       邮件主题
     * @param files       附件列表
     * @return
     * @throws EmailException
     */
    protected boolean sendMessage( final String[] toUsers,final String[] ccusers,final String[] aauser,
    							                  final String msg,final String title,final File[] files )
            																																																				 throws EmailException {
		// Only a null array is rejected here. An empty array or blank entries get past this check.
		check( toUsers, true, "Argument Error, send to user's mail is null!" );
		// isBlank treats null, empty and whitespace-only text alike, so a body of "  " is
		// rejected.
		if( StringUtils.isBlank( msg ) ) {
		    throw new EmailException( "Argument Error, send to user's message is null!" );
		}
		if( StringUtils.isBlank( title ) ) {
		    throw new EmailException( "Argument Error, send to user's title is null!" );
		}
		// A null files array means no attachments, and an empty array passes. Any null element
		// stops the send before sendMsg is called.
		if( files != null ) {
		    for( File file : files ) {
		        if( file == null ) {
		            throw new EmailException( "Argument Error, file to user's title is null!" );
		        }
		    }
		}
		// Returns whatever the subclass returns; sendMsg never sees input that failed the checks
		// above.
		return sendMsg( toUsers, ccusers, aauser, msg, title, files );
    }
    
    /**
     * 当 flag 为 true 且 objects 为 null 时抛出异常
     * 
     * @param objects
     * @param flag
     * @param message
     * @throws EmailException
     */
    protected void check( Object[] objects, boolean flag, String message ) throws EmailException {
        // With flag false the check never throws, even for a null array.
        if(flag && objects == null){
            throw new EmailException(message);
        }
    }

    /**
     * 发送邮件
     * 
     * @param toUsers  收件人
     * @param ccusers  抄送人
     * @param aauser   归档邮箱
     * @param msg      邮件内容
     * @param title    邮件主题
     * @param file     附件
     * @return
     * @throws EmailException  邮件发送异常
     */
    protected abstract boolean sendMsg( final String[] toUsers,final String[] ccusers,final String[] aauser, 
    		final String msg,final String title,final File[] file) throws EmailException;

}
