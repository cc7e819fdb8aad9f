/*
 * Carries a token and a public key as two strings, with getters, setters and a no-argument
 * constructor, to form the request body.
 */
package org.ixdero.readerapp.bean;

/**
 * Body of /dpbmi/pubkey/add: {"token": ..., "pubkey": ...}.
 */
public class Token1KeyBean {
	private String token;
	private String pubkey;

	public Token1KeyBean() {
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPubkey() {
		return pubkey;
	}

	public void setPubkey(String pubkey) {
		this.pubkey = pubkey;
	}
}
