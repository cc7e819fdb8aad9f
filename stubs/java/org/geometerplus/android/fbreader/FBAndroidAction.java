// Stand-in for the reader engine's base of the actions that work on the FBReader screen.
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

public abstract class FBAndroidAction extends ZLApplication.ZLAction {
	protected final FBReader BaseActivity;

	protected FBAndroidAction(FBReader baseActivity, FBReaderApp fbreader) {
		BaseActivity = baseActivity;
	}
}
