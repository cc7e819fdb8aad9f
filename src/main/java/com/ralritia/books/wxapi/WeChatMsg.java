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
     * The int parameter named code fills errCode, and the state parameter fills the code field;
     * the state field stays null.
     */
    public WeChatMsg(int type, int code, String state) {
        this.type = type;
        this.errCode = code;
        this.code = state;
    }
}
