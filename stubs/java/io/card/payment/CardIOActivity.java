// Stand-in for card.io (io.card.payment.CardIOActivity): the card scanner screen, for a device
// without a scanner. With no camera it says so in an alert whose button (i) opens manual entry;
// with a camera it opens manual entry at once. Manual entry is e: DataEntryActivity for a result,
// which this screen hands back to its caller.
package io.card.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class CardIOActivity extends Activity {
	private static final int DATA_ENTRY_REQUEST_CODE = 10;

	/** 交给手动输入页的卡片图 */
	static Bitmap a;
	/** 扫描框; 这里不扫描, 所以一直为 null */
	OverlayView f;
	/** 识别出的卡; 这里不扫描, 所以一直为 null */
	CreditCard i;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
			mHandler.post(new e(this));
		} else {
			new AlertDialog.Builder(this)
					.setMessage("This device has no camera. Enter the card details by hand.")
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new i(this))
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DATA_ENTRY_REQUEST_CODE) {
			setResult(resultCode, data);
			finish();
		}
	}

	/** 卡已交给手动输入页 */
	static void access$4500(CardIOActivity activity) {
		activity.i = null;
	}

	/** 手动输入页的 requestCode */
	static int access$4600() {
		return DATA_ENTRY_REQUEST_CODE;
	}

	/** 提示框的按钮: 改为手动输入 */
	static void access$5000(CardIOActivity activity) {
		activity.mHandler.post(new e(activity));
	}
}
