package com.soldetia.interfaces;

/**
 * This interface defines "unmute number" related callback
 */
public interface UnMuteNumberCallback {

    /**
     * Receives the number whose mute should be lifted.
     */
    public void UnMuteNumber(String Number);
}
