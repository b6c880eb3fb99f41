/*
 * Delivers operation results to a BrowserFragment on the handler's thread, holding the fragment
 * only weakly so a queued message doesn't keep it alive. It copies the message's two strings into
 * the static lastOperation and lastResult, then calls handleStatusResponse; once the fragment has
 * been collected, messages are dropped.
 */
package com.welvozo.nas;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class RefreshHandler extends Handler
{
  private final WeakReference fragmentRef;

  public RefreshHandler(BrowserFragment fragment)
  {
    this.fragmentRef = new WeakReference(fragment);
  }

  @Override
  public void handleMessage(Message msg)
  {
    BrowserFragment fragment = (BrowserFragment)this.fragmentRef.get();
    if (fragment != null)
    {
      if (msg != null)
      {
        // obj must be a String[] with at least two entries: the operation title first, the result
        // second.
        String[] status = (String[])msg.obj;
        BrowserFragment.lastOperation = status[0];
        BrowserFragment.lastResult = status[1];
      }
      fragment.handleStatusResponse();
    }
  }
}
