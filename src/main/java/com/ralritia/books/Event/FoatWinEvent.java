/*
 * Carries one flag; when close is true, the floating playback window is removed.
 */
package com.ralritia.books.Event;

/**
 * 悬浮播放窗事件，close 为 true 时移除悬浮窗
 */
public class FoatWinEvent {
	private boolean close;

	public FoatWinEvent(boolean close) {
		this.close = close;
	}

	public boolean isClose() {
		return close;
	}
}
