package com.alrilor.android.activity;

/**
 * Receives each tick of an e-mail resend countdown, from the timer's thread.
 */
public interface SendEmailTimerCallback {
    void sendEmailTimerTick(int timerCount);
}
