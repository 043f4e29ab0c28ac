package com.melrolix.hd.tools.net.mail.javax;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * The user name and password that EmailClient gives the mail session.
 */
public class EmailAuth extends Authenticator {
    private final String user;
    private final String password;

    public EmailAuth(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }
}
