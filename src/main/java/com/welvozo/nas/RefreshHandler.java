package com.welvozo.nas;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class RefreshHandler extends Handler
{
  private final WeakReference fragmentRef;

  public RefreshHandler(BrowserFragment paramBrowserFragment)
  {
    this.fragmentRef = new WeakReference(paramBrowserFragment);
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    BrowserFragment localBrowserFragment = (BrowserFragment)this.fragmentRef.get();
    if (localBrowserFragment != null)
    {
      if (paramMessage != null)
      {
        String[] arrayOfString = (String[])paramMessage.obj;
        BrowserFragment.lastOperation = arrayOfString[0];
        BrowserFragment.lastResult = arrayOfString[1];
      }
      localBrowserFragment.handleStatusResponse();
    }
  }
}
