/*
 * A plain data holder for a review list reply: a status code and message, plus review entries that
 * keep the user, rating and comment as strings.
 */
package org.ixdero.readerapp.bean;

import java.util.List;

/**
 * The reviews of a book (/dpbmi/reviews).
 */
public class All1ReviewBean {
	public String code;
	public String message;
	public List<Review1Bean> reviews;

	public All1ReviewBean() {
	}

	public static class Review1Bean {
		public String username;
		public String rating;
		public String comment;

		public Review1Bean() {
		}
	}
}
