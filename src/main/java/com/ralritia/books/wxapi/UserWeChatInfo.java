/*
 * Plain serializable holder for OAuth token reply fields, each kept as a public string, expires_in
 * included.
 */
package com.ralritia.books.wxapi;

import java.io.Serializable;

public class UserWeChatInfo implements Serializable {
    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
}
