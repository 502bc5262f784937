package com.rendatix.tsdk;

/**
 * The tsdk user of the current session, as the service answered the session exchange.
 */
public class UserInfo {
    public int openId;
    public String session;
    public long timestamp;
    public String sign;
    public String loginType;
    public String thirdAccount;
}
