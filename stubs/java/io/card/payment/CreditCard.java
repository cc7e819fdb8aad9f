// Stand-in for card.io (io.card.payment): the card a scan or the data-entry screen yields, passed
// as the "io.card.payment.scanResult" extra.
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCard implements Parcelable {
	public String cardNumber;
	/** MM/YY */
	public String expiry;
	public String cvv;

	public CreditCard(String cardNumber, String expiry, String cvv) {
		this.cardNumber = cardNumber;
		this.expiry = expiry;
		this.cvv = cvv;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardNumber);
		dest.writeString(expiry);
		dest.writeString(cvv);
	}

	public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
		@Override
		public CreditCard createFromParcel(Parcel in) {
			return new CreditCard(in.readString(), in.readString(), in.readString());
		}

		@Override
		public CreditCard[] newArray(int size) {
			return new CreditCard[size];
		}
	};
}
