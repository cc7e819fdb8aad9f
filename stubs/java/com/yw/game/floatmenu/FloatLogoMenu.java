// Stand-in for FloatMenu (com.yw.game.floatmenu.FloatLogoMenu): a small floating logo added to an
// activity's window; a click on it goes to the listener given to showWithLogoListener.
package com.yw.game.floatmenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class FloatLogoMenu {
	/** defaultLocation: 0 靠左, 1 靠右 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private final WindowManager mFloatManager;
	private final ImageView mFloatLogo;

	private FloatLogoMenu(Builder builder, View.OnClickListener listener) {
		Activity activity = builder.mActivity;
		mFloatManager = activity.getWindowManager();
		mFloatLogo = new ImageView(activity);
		mFloatLogo.setImageBitmap(builder.mLogo);
		mFloatLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (builder.mDrawCircleBg) {
			GradientDrawable bg = new GradientDrawable();
			bg.setShape(GradientDrawable.OVAL);
			bg.setColor(builder.mBackColor);
			mFloatLogo.setBackground(bg);
		}
		mFloatLogo.setOnClickListener(listener);

		int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = (builder.mLocation == RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
		// The logo stays where it is added and cannot be dragged; the FloatMenu library's logo can
		// be dragged by the user.
		mFloatManager.addView(mFloatLogo, params);
	}

	public WindowManager getFloatManager() {
		return mFloatManager;
	}

	public View getFloatLogo() {
		return mFloatLogo;
	}

	public static class Builder {
		private Activity mActivity;
		private Bitmap mLogo;
		private boolean mDrawCircleBg;
		private int mBackColor;
		private int mLocation = LEFT;

		public Builder withActivity(Activity activity) {
			mActivity = activity;
			return this;
		}

		public Builder logo(Bitmap logo) {
			mLogo = logo;
			return this;
		}

		/** 在 logo 后面画一个 backMenuColor 的圆 */
		public Builder drawCicleMenuBg(boolean draw) {
			mDrawCircleBg = draw;
			return this;
		}

		public Builder backMenuColor(int color) {
			mBackColor = color;
			return this;
		}

		public Builder defaultLocation(int location) {
			mLocation = location;
			return this;
		}

		/** 这里没有菜单项, 也就没有红点数字可画 */
		public Builder drawRedPointNum(boolean draw) {
			return this;
		}

		public FloatLogoMenu showWithLogoListener(View.OnClickListener listener) {
			return new FloatLogoMenu(this, listener);
		}
	}
}
