// Stand-in for card.io (io.card.payment): the scan overlay that holds the card image of a scan.
// b() marks the card's edge on the image, a() hands the image over.
package io.card.payment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

final class OverlayView {
	/** 扫描到的卡片图 */
	Bitmap cardImage;

	void b() {
		cardImage = cardImage.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		new Canvas(cardImage).drawRect(2, 2, cardImage.getWidth() - 2, cardImage.getHeight() - 2, paint);
	}

	Bitmap a() {
		return cardImage;
	}
}
