/*
 * Countdown timer owned by the browser fragment. Each tick prints the whole seconds left, so 4500
 * ms prints 4. When it finishes, it queries status for the current user and clears the fragment's
 * timer field.
 */
package com.welvozo.nas;

import android.os.CountDownTimer;

import com.welvozo.util.AppSession;

class SessionCountdownTimer extends CountDownTimer
{
    final BrowserFragment owner;

    SessionCountdownTimer(BrowserFragment owner, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    public void onFinish()
    {
        new FileActionManager().queryStatus(AppSession.current().getUsername());
        owner.statusTimer = null;
    }

    public void onTick(long millisUntilFinished)
    {
        System.out.println("seconds remaining:" + millisUntilFinished / 1000);
    }
}
