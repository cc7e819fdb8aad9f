/*
 * Runs CardIOActivity on a machine without a camera and checks the positive button of the alert it
 * shows, which opens DataEntryActivity for a result. When the test has left a scanned card in
 * place, the button clears full screen, recycles the bitmap stored beforehand, and passes the card
 * on. Without a scan, the bitmap is kept and no card is passed. The second test feeds a
 * manual-entry result back and expects the scanner to finish with that same intent.
 */
package io.card.payment;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** A caller starts the scanner on a machine without a camera; the alert's button opens manual entry (e). */
@RunWith(RobolectricTestRunner.class)
public class CardIOActivityTest {

	/**
	 * Clicks the alert's positive button and idles the main looper so posted work runs. Then
	 * returns the activity that was started for a result.
	 */
	private static ShadowActivity.IntentForResult pressAlertButton(CardIOActivity activity) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void scannedCardAndCallerExtrasGoToDataEntry() {
		// Stored beforehand so the test can see whether the button recycles it.
		Bitmap old = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		CardIOActivity.a = old;
		// The caller sets requireCVV so the test can check that it is passed on to data entry.
		CardIOActivity activity = Robolectric.buildActivity(CardIOActivity.class,
				new Intent().putExtra("io.card.payment.requireCVV", true)).setup().get();
		// the stand-in has no scan engine: leave what a scan leaves (full screen, card image, card)
		activity.getWindow().addFlags(FLAG_FULLSCREEN);
		activity.f = new OverlayView();
		activity.f.cardImage = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		activity.i = new CreditCard("4111111111111111", "12/30", "123");

		ShadowActivity.IntentForResult entry = pressAlertButton(activity);
		// Masks both flags: full screen must be cleared and no-limits layout set, so the masked
		// value equals FLAG_LAYOUT_NO_LIMITS alone.
		assertEquals(FLAG_LAYOUT_NO_LIMITS, activity.getWindow().getAttributes().flags & (FLAG_FULLSCREEN | FLAG_LAYOUT_NO_LIMITS));
		assertTrue(old.isRecycled());
		// assertSame requires the exact object returned by f.a(), not just an equal bitmap.
		assertSame(activity.f.a(), CardIOActivity.a);
		assertNull(activity.i);
		assertEquals(DataEntryActivity.class.getName(), entry.intent.getComponent().getClassName());
		assertEquals(CardIOActivity.access$4600(), entry.requestCode);
		// The intent must carry exactly these three flags and no others.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NO_ANIMATION, entry.intent.getFlags());
		// The card is passed as a Parcelable extra under the scanResult key, and only its number
		// is compared.
		assertEquals("4111111111111111", ((CreditCard) entry.intent.getParcelableExtra("io.card.payment.scanResult")).cardNumber);
		assertTrue(entry.intent.getBooleanExtra("io.card.payment.requireCVV", false));
	}

	@Test
	public void withoutScanTheImageStaysAndTheEnteredCardGoesBack() {
		Bitmap kept = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		CardIOActivity.a = kept;
		CardIOActivity activity = Robolectric.buildActivity(CardIOActivity.class).setup().get();

		ShadowActivity.IntentForResult entry = pressAlertButton(activity);
		// Without a scan, the stored bitmap must stay the same object and must not be recycled.
		assertSame(kept, CardIOActivity.a);
		assertFalse(kept.isRecycled());
		assertFalse(entry.intent.hasExtra("io.card.payment.scanResult"));

		Intent entered = new Intent().putExtra("io.card.payment.scanResult", new CreditCard("5500000000000004", "01/29", "321"));
		// Delivering RESULT_OK finishes the scanner, which passes back the same intent object as
		// its own result.
		shadowOf(activity).receiveResult(entry.intent, Activity.RESULT_OK, entered);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertSame(entered, shadowOf(activity).getResultIntent());
	}
}
