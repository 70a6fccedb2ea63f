package com.evmerel.bbk_appbrower.utils;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

// 邮件服务器的身份验证
public class MailAuthenticator extends Authenticator {
    private String userName;
    private String password;

    public MailAuthenticator(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(userName, password);
    }
}
