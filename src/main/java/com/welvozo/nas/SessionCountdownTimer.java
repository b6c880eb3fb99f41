package com.welvozo.nas;

import android.os.CountDownTimer;

import com.welvozo.util.AppSession;

class SessionCountdownTimer extends CountDownTimer
{
    final BrowserFragment owner;

    SessionCountdownTimer(BrowserFragment o, long paramLong, long paramLong1)
    {
        super(paramLong, paramLong1);
        owner = o;
    }

    public void onFinish()
    {
        new FileActionManager().queryStatus(AppSession.current().getUsername());
        owner.statusTimer = null;
    }

    public void onTick(long paramLong)
    {
        System.out.println("seconds remaining:" + paramLong / 1000);
    }
}
