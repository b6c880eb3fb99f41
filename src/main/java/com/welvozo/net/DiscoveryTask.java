/*
 * Sends one discovery probe, posts a message with what 123456 to the UI handler, then reposts the
 * discovery's worker ten seconds later, which repeats the cycle.
 */
package com.welvozo.net;

import android.os.Message;

import com.welvozo.util.NasDevice;

class DiscoveryTask implements Runnable
{
  final DeviceDiscovery discovery;

  DiscoveryTask(DeviceDiscovery discovery) {
    this.discovery = discovery;
  }

  @Override
  public void run() {
    discovery.sendProbe();
    Message message = DeviceDiscovery.uiHandler.obtainMessage(123456, new NasDevice());
    DeviceDiscovery.uiHandler.sendMessage(message);
    discovery.handler.postDelayed(this.discovery.worker, 10000L);
  }
}
