// Stand-in for Netroid (com.along.mobile.netroid): why a download failed.
package com.along.mobile.netroid;

public class NetroidError extends Exception {

	public NetroidError(String message, Throwable cause) {
		super(message, cause);
	}
}
