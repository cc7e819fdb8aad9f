// Stand-in for card.io (io.card.payment.DataEntryActivity): manual card entry. Shows the card of
// the "io.card.payment.scanResult" extra, or empty fields, and returns the entered card under the
// same extra (RESULT_OK), or RESULT_CANCELED.
package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Builds a three-field form in code and returns whatever was typed, empty text included, as a new
 * CreditCard under RESULT_OK, or RESULT_CANCELED; nothing is checked, unlike card.io, whose entry
 * screen validates the number before Done is enabled.
 */
public class DataEntryActivity extends Activity {
	private static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";

	private EditText mNumber;
	private EditText mExpiry;
	private EditText mCvv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 32);
		mNumber = addField(root, "Card number", InputType.TYPE_CLASS_NUMBER);
		mExpiry = addField(root, "MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
		mCvv = addField(root, "CVV", InputType.TYPE_CLASS_NUMBER);
		Button done = new Button(this);
		done.setText(android.R.string.ok);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreditCard card = new CreditCard(mNumber.getText().toString(), mExpiry.getText().toString(),
						mCvv.getText().toString());
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_SCAN_RESULT, card));
				finish();
			}
		});
		root.addView(done);
		Button cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		root.addView(cancel);
		setContentView(root);

		CreditCard card = getIntent().getParcelableExtra(EXTRA_SCAN_RESULT);
		if (card != null) {
			mNumber.setText(card.cardNumber);
			mExpiry.setText(card.expiry);
			mCvv.setText(card.cvv);
		}
	}

	private EditText addField(LinearLayout root, String hint, int inputType) {
		EditText field = new EditText(this);
		field.setHint(hint);
		field.setInputType(inputType);
		root.addView(field);
		return field;
	}
}
