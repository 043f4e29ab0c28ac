/*
 * Sends HTML mail over SMTP with JavaMail, using the connection settings inherited from
 * AbstractEmailClient. sendMsg builds session properties, chooses an authenticated or anonymous
 * session by whether user is set, and assembles a multipart message of one HTML body part plus one
 * part per attachment. It then connects a transport with the stored server, port and credentials
 * and sends to all TO, CC and BCC addresses. Any failure is logged and rethrown as EmailException,
 * and the transport is closed in every case.
 */
package com.melrolix.hd.tools.net.mail.javax;

import com.melrolix.hd.tools.net.mail.AbstractEmailClient;
import com.melrolix.hd.tools.net.mail.EmailException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailClient extends AbstractEmailClient{
    private static Logger logger = LoggerFactory.getLogger( EmailClient.class );
    /**
     * Property keys read by the JavaMail session.
     */
    private static final String HOST = "mail.smtp.host";
    private static final String PORT = "mail.smtp.port";
    private static final String AUTH = "mail.smtp.auth";
    private static final String SMTP = "smtp";

    // --------------------------------------------------------------------------
    // constructor
    // --------------------------------------------------------------------------

    public EmailClient( final String smtpServer,final int smtpPort,final String user,final String password) {
        // Fields left unset keep the base-class defaults: the default sender, port 25 and GBK
        // charset.
        this.smtpServer = smtpServer;
        this.smtpPort = smtpPort;
        this.user = user;
        this.password = password;
    }

    public EmailClient( final String smtpServer, final int smtpPort ) {
        this.smtpServer = smtpServer;
        // Without user, sendMsg uses an unauthenticated session.
        this.smtpPort = smtpPort;
    }

    public EmailClient( final String from, final String smtpServer, final int smtpPort,
    		final String user, final String password ) {
        this.from = from;
        this.smtpServer = smtpServer;
        this.smtpPort = smtpPort;
        this.user = user;
        this.password = password;
    }

    public EmailClient( final String from, final String smtpServer,
    		final String user, final String password ) {
        // Port stays at the default 25.
        this.from = from;
        this.smtpServer = smtpServer;
        this.user = user;
        this.password = password;
    }

    public EmailClient( final String smtpServer, 
    		final String user, final String password ) {
        this.smtpServer = smtpServer;
        this.user = user;
        this.password = password;
    }

    public EmailClient( final String smtpServer ) {
        this.smtpServer = smtpServer;
    }

    // --------------------------------------------------------------------------
    // protected method
    // --------------------------------------------------------------------------
    @Override
    protected boolean sendMsg( final String[] toUsers,final String[] ccusers,final String[] aauser,
    							final String msg,final String title,final File[] files )
            																		   throws EmailException {
        Session session = null;
        Transport trans = null;
        try {
            Properties props = new Properties();
            props.put( HOST, getSmtpServer() );
            props.put( PORT, getSmtpPort() );
            // The fallback is written to the field, so later sends keep using user as the sender.
            if(StringUtils.isBlank(from)){
            	from = user;
            }
            Address fromAddress = parse( from, nickName );
            // Blank entries are skipped, so {"a@x", ""} yields one address and an all-blank array
            // yields none.
            Address[] toAddress = parse(toUsers);
            if( proxy != null ) {
                // The SOCKS host and port come from the proxy address; a proxy whose address is
                // not an InetSocketAddress fails this cast.
                final InetSocketAddress socketAddress = (InetSocketAddress) proxy.address();
                props.setProperty( "proxySet", "true" );
                props.setProperty( "mail.smtp.socks.host", socketAddress.getHostName() );
                props.setProperty( "mail.smtp.socks.port", String.valueOf( socketAddress.getPort() ) );
            }
            // Only a non-blank user attaches the EmailAuth authenticator; otherwise mail.smtp.auth
            // is false.
            if( StringUtils.isNotBlank( user ) ) {
                props.put( AUTH, "true" );
                session = Session.getInstance( props, new EmailAuth( user, password ) );
            } else {
                props.put( AUTH, "false" );
                session = Session.getInstance( props );
            }
            Message message = new MimeMessage( session );
            message.setFrom( fromAddress );
            message.addRecipients( Message.RecipientType.TO, toAddress );
            
            //抄送人地址
            if(ccusers != null){
            	final Address[] ccAddress = parse(ccusers);
            	message.addRecipients( Message.RecipientType.CC, ccAddress );
            }
            
            //归档地址
            if(aauser !=null){
            	final Address[] aaAddress = parse(aauser);
            	message.addRecipients( Message.RecipientType.BCC, aaAddress );
            }

            message.setSubject( title );
            Multipart multipart = new MimeMultipart();
            BodyPart contentPart = new MimeBodyPart();
            // With charset GBK the body is set as text/html;charset=GBK.
            contentPart.setContent( msg, new StringBuilder( "text/html;charset=" ).append( charset ).toString() );
            multipart.addBodyPart( contentPart );
            if( files != null ) {
                for( File file : files ) {
                    BodyPart filePart = new MimeBodyPart();
                    DataSource source = new FileDataSource( file );
                    filePart.setDataHandler( new DataHandler( source ) );
                    // encodeWord encodes a non-ASCII file name so it survives in the MIME header.
                    filePart.setFileName( MimeUtility.encodeWord( file.getName() ) );
                    multipart.addBodyPart( filePart );
                }
            }
            message.setContent( multipart );
            // Updates the message headers from the assembled content before it is sent.
            message.saveChanges();
            trans = session.getTransport( SMTP );
            trans.connect( smtpServer,smtpPort,user,password );
            // getAllRecipients covers TO, CC and BCC together.
            trans.sendMessage( message, message.getAllRecipients() );
            logger.info(new StringBuilder("Send email Sucess! To user ")
            								.append(Arrays.toString(toUsers))
            								.append(" title ").append(title)
            								.toString());
        } catch ( Exception e ) {
            // Every failure, including address parsing, is logged and rethrown, so the method
            // never returns false.
            logger.error(new StringBuilder("Send email error! To user ")
									.append(Arrays.toString(toUsers))
									.append(" title ").append(title)
									.toString(), e );
            throw new EmailException( e );
        }finally{
        	if(trans!=null){
	        	// A failure while closing is only logged, so it cannot mask the send result or an
	        	// earlier exception.
	        	try{
	        		trans.close();
        		}catch (MessagingException me) {
        			logger.error(new StringBuilder("Send email close trans error! To user ")
					.append(Arrays.toString(toUsers))
					.append(" title ").append(title)
					.toString(), me );
				}
        	}
        }
        return true;
    }

    // --------------------------------------------------------------------------
    // private method
    // --------------------------------------------------------------------------
    private Address[] parse( final String[] users ) throws AddressException {
    	String user = null;
    	List<Address> list = new ArrayList<Address>();
    	// Callers pass non-null arrays only; a null array here would throw.
    	for(int i=0;i<users.length;i++){
    		user = users[i];
    		if(StringUtils.isNotBlank(user)){
    			list.add(parse(user));
    		}
    	}
        return list.toArray( new Address[0] );
    }
    
    private Address parse( final String user ) throws AddressException {
        // InternetAddress parses the text and throws AddressException for a malformed address.
        return new InternetAddress( user );
    }
    
    private Address parse( final String user, final String nickName) throws AddressException, UnsupportedEncodingException {
    	// A blank nickname gives a bare address; otherwise the nickname becomes the display name.
    	if(StringUtils.isBlank(nickName)){
    		return new InternetAddress( user );
    	}
        return new InternetAddress( user, nickName );
    }

}
