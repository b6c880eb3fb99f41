/*
 * Tracks whether one Wi-Fi Direct peer, identified by MAC address, has become reachable, and
 * records its IP address. Results arrive either from the factory calling connected or
 * connectionFailed, or from this object's own chain of callbacks: connection info, then group
 * info. Every outcome ends in notifyAll, so threads waiting on this listener's monitor can
 * re-check isConnected and getTargetIpAddr. The fields are guarded by this object's monitor.
 */
package com.amazon.whisperlink.port.android.transport;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.amazon.whisperlink.android.util.DeviceUtil;
import com.amazon.whisperlink.util.Log;

import java.util.Iterator;

// We don't actually make the connection, we just ensure its established with the
// connManager so that we can make a transport socket.
public class TWFDSocketFactory$ConnListener
  implements WifiP2pManager.ActionListener, WifiP2pManager.ConnectionInfoListener, WifiP2pManager.GroupInfoListener, TWFDSocketFactory$ConnectedListener
{
  /**
   * Set true only once the target's IP is known; failure callbacks reset it to false.
   */
  private boolean connected;
  private final WifiDirectConnectionManager manager;
  /**
   * Filled from connection info and used later by the group info callback when the target is the
   * group owner, so connection info must come first.
   */
  private String mGroupOwnerIpAddr;
  private final String mTargetMacAddr;
  private String mTargetIpAddr;
  
  public TWFDSocketFactory$ConnListener(String targetMacAddr, WifiDirectConnectionManager connectionManager)
  {
    mTargetMacAddr = targetMacAddr;
    manager = connectionManager;
    connected = false;
    mTargetIpAddr = null;
  }
  
  public synchronized void connected(String targetIpAddr)
  {
    mTargetIpAddr = targetIpAddr;
    connected = true;
    notifyAll();
  }
  
  public synchronized void connectionFailed()
  {
    connected = false;
    notifyAll();
  }
  
  public String getMacAddress()
  {
    return mTargetMacAddr;
  }
  
  public String getTargetIpAddr()
  {
    return mTargetIpAddr;
  }
  
  public synchronized boolean isConnected()
  {
    return connected;
  }
  
  public void onConnectionInfoAvailable(WifiP2pInfo wifiInfo)
  {
    Log.debug("TWFDSocketFactory_ConnListener", "conenctionInfoAvailable: groupOwner=" + wifiInfo.groupOwnerAddress + "isOwner=" + wifiInfo.isGroupOwner);
    WifiP2pManager manager;
    WifiP2pManager.Channel mWifiChannel;
    // The manager and channel are read under the connection manager's lock, and that lock is
    // released before this object's lock is taken, so the two are never held together.
    synchronized (this.manager) {
        manager = this.manager.getManager();
        mWifiChannel = this.manager.getChannel();
    }
    synchronized (this) {
      if (wifiInfo.groupFormed)
      {
        // The group info callback does not carry the owner's IP address, so it is saved here
        // before group info is requested with this listener as the receiver.
        this.mGroupOwnerIpAddr = wifiInfo.groupOwnerAddress.getHostAddress();
        manager.requestGroupInfo(mWifiChannel, this);
      }
      else
      {
        this.connected = false;
        notifyAll();
      }
    }
  }
  
  public synchronized void onFailure(int reason)
  {
    connected = false;
    notifyAll();
  }
  
  public synchronized void onGroupInfoAvailable(WifiP2pGroup group)
  {
    // As owner, the target is searched for among the clients; if it is absent, connected keeps its
    // old value but waiters are still woken.
    if (group.isGroupOwner())
    {
      Log.debug("TWFDSocketFactory", "current device is group owner");
      Iterator iterator = group.getClientList().iterator();
      while (iterator.hasNext())
      {
        WifiP2pDevice device = (WifiP2pDevice)iterator.next();
        Log.debug("TWFDSocketFactory", "device mac=" + device.deviceAddress);
        if (this.mTargetMacAddr.equals(device.deviceAddress))
        {
          // The client IP is derived from the MAC address with 4 attempts, the same count as the
          // factory's RETRIES.
          this.mTargetIpAddr = DeviceUtil.getWFDClientIpAddrFromMacAddr(this.mTargetMacAddr, 4);
          Log.debug("TWFDSocketFactory", "found target device=" + this.mTargetMacAddr + ", target ip address=" + this.mTargetIpAddr);
          this.connected = true;
          break;
        }
      }
      notifyAll();
    }
    else
    {
      Log.debug("TWFDSocketFactory", "current device is not group owner, target mac=" + this.mTargetIpAddr + ", group ownerMac=" + group.getOwner().deviceAddress);
      // If the owner is not the target, nothing changes and no waiter is woken.
      if (mTargetMacAddr.equals(group.getOwner().deviceAddress))
      {
        Log.debug("TWFDSocketFactory", "target mac is group owner mac=" + mTargetIpAddr);
        mTargetIpAddr = mGroupOwnerIpAddr;
        connected = true;
        notifyAll();
      }
    }
  }
  
  /**
   * An accepted request changes no state; the result comes only through the other callbacks.
   */
  public synchronized void onSuccess() {}
}
