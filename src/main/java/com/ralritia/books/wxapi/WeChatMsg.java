/*
 * Serializable message with a type, an error code and an auth code, plus optional state, url, lang
 * and country strings; the three-argument constructor sets only the first three.
 */
package com.ralritia.books.wxapi;

import java.io.Serializable;

public class WeChatMsg implements Serializable {
    public int type;
    public int errCode;
    public String code;
    public String state;
    public String url;
    public String lang;
    public String country;

    public WeChatMsg() {
    }

    /**
     * The state field stays null.
     */
    public WeChatMsg(int type, int errCode, String code) {
        this.type = type;
        this.errCode = errCode;
        this.code = code;
    }
}
