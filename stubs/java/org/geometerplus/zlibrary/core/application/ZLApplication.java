// Stand-in for the reader engine's application core (FBReaderJ's ZLApplication): the one instance
// of the process and its map of named actions.
package org.geometerplus.zlibrary.core.application;

import java.util.HashMap;

public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	private final HashMap<String, ZLAction> myIdToActionMap = new HashMap<String, ZLAction>();

	public static ZLApplication Instance() {
		return ourInstance;
	}

	protected ZLApplication() {
		ourInstance = this;
	}

	public final void addAction(String actionId, ZLAction action) {
		myIdToActionMap.put(actionId, action);
	}

	public final void runAction(String actionId, Object... params) {
		ZLAction action = myIdToActionMap.get(actionId);
		if (action != null) {
			action.run(params);
		}
	}

	public static abstract class ZLAction {
		protected abstract void run(Object... params);
	}
}
