/*
 * Dialog click listener that calls a static CardIOActivity method with the held activity,
 * whichever button was pressed.
 */
package io.card.payment;

import android.content.DialogInterface;

final class i implements DialogInterface.OnClickListener {
    private CardIOActivity activity;

    i(CardIOActivity cardIOActivity) {
        this.activity = cardIOActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        CardIOActivity.access$5000(this.activity);
    }
}
