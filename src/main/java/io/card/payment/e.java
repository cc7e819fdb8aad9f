/*
 * Switches from CardIOActivity to DataEntryActivity. It clears the fullscreen window flag and lets
 * the layout extend past the screen limits, then, when f is set, calls f.b() and stores f.a() in
 * the static field a. It attaches i as the scan result extra, copies all extras from the
 * activity's launching intent, and starts the new activity for a result.
 */
package io.card.payment;

import android.content.Intent;
import android.view.WindowManager;

final class e implements Runnable {
    private CardIOActivity activity;

    e(CardIOActivity cardIOActivity) {
        this.activity = cardIOActivity;
    }

    public final void run() {
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        Intent intent = new Intent(this.activity, DataEntryActivity.class);
        if (this.activity.f != null) {
            this.activity.f.b();
            // The old value of the static field is recycled before it is replaced, unless it is
            // null or already recycled.
            if (!(CardIOActivity.a == null || CardIOActivity.a.isRecycled())) {
                CardIOActivity.a.recycle();
            }
            CardIOActivity.a = this.activity.f.a();
        }
        if (this.activity.i != null) {
            intent.putExtra("io.card.payment.scanResult", this.activity.i);
            CardIOActivity.access$4500(this.activity);
        }
        intent.putExtras(this.activity.getIntent());
        // NO_HISTORY drops the data entry screen from the back stack once it is left; the other
        // two flags keep it out of recents and skip the transition animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.activity.startActivityForResult(intent, CardIOActivity.access$4600());
    }
}
