/*
 * Reader action that closes whichever popup the base activity reports as shown, checking menu,
 * light, schedule, font and background in that order. It closes only the first one found, and
 * opens the popup menu when none is shown.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class ToggleBarsAction extends FBAndroidAction {
	ToggleBarsAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object ... params) {
		if (BaseActivity.popupMenuIsShown()) {
			BaseActivity.hidePopupMenu();
		} else if (BaseActivity.popupLightIsShown()) {
			BaseActivity.hidePopupLight();
		} else if (BaseActivity.popupScheduleIsShown()) {
			BaseActivity.hidePopupSchedule();
		} else if (BaseActivity.popfontIsshowen()) {
			BaseActivity.hideFontPop();
		} else if (BaseActivity.popbgIsShown()) {
			BaseActivity.hideBgPop();
		} else {
			BaseActivity.popupMenu();
		}
	}
}
