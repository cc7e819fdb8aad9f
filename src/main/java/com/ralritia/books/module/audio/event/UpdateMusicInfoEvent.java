/*
 * Immutable event carrying the current track's playlist index, fixed at construction and read
 * through its single getter.
 */
package com.ralritia.books.module.audio.event;

/**
 * 当前曲目变化事件，currentIndex 为曲目在播放列表中的位置，不在列表中时为 -1
 */
public class UpdateMusicInfoEvent {
	private int currentIndex;

	public UpdateMusicInfoEvent(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}
}
