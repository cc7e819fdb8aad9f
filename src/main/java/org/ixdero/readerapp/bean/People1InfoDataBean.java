package org.ixdero.readerapp.bean;

/**
 * A user's profile, the reply of /dpbmi/people, people/update and feedback.
 */
public class People1InfoDataBean {
	public String code;
	public String message;
	public String username;
	public String nickname;
	public String headimg;

	public People1InfoDataBean() {
	}
}
