/*
 * Event object holding one boolean, set in the constructor and only read afterwards.
 */
package com.ralritia.books.module.audio.event;

public class StopMusicEvent {

    private boolean isStopExit ;

    public StopMusicEvent(boolean isStopExit) {
        this.isStopExit = isStopExit;
    }

    public boolean isStopExit() {
        return isStopExit;
    }
}
