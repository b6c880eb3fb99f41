/*
 * Finds devices on the local network over UDP. sendProbe broadcasts a probe made of a fixed
 * header, this host's first non-loopback IPv4 address and a /24 netmask. run, on this thread,
 * listens on LOCAL_PORT and turns each reply that passes a header check into a NasDevice. Replies
 * from supported models go to the static uiHandler as a message with what 0, and failures send
 * what 503 with an empty NasDevice. The worker field wraps a DiscoveryTask, which repeats the
 * probe every ten seconds through handler until stopDiscovery removes it and sets the flag that
 * run checks between packets.
 */
package com.welvozo.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welvozo.util.DeviceUtils;
import com.welvozo.util.NasDevice;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Enumeration;

public class DeviceDiscovery extends Thread {
  private static final int DISCOVERY_PACKET_LENGTH = 1024;
  private static final int LOCAL_PORT = 50127;
  /**
   * Shared by every instance, by the static helpers and by DiscoveryTask. Each constructor call
   * replaces it, so the most recently passed handler receives all results and errors.
   */
  static Handler uiHandler;
  private static final byte[] header = new byte[] { 0, 66, 2, 1, 0, 36, 33, 126, 32, 41, 0, 20 };
  /**
   * Read by run between packets. It is volatile so that a stopDiscovery call from another thread
   * is seen.
   */
  private volatile boolean stopped = false;
  /**
   * Where sendProbe() sends the probe. A setting (system properties welvozo.discovery.address and
   * welvozo.discovery.port, or these fields) so that runs and tests can point it at this machine.
   */
  public static String broadcastAddress = System.getProperty("welvozo.discovery.address", "255.255.255.255");
  /**
   * Its default is the same number as LOCAL_PORT, the port that run listens on.
   */
  public static int broadcastPort = Integer.getInteger("welvozo.discovery.port", 50127);
  /**
   * Bound to the Looper of the thread that constructs this object, and used to schedule repeated
   * worker runs.
   */
  Handler handler = new Handler();
  /**
   * DiscoveryTask posts this Thread object to handler, and the handler calls its run, which
   * executes the wrapped DiscoveryTask on the handler's own thread rather than on a new one.
   */
  public Thread worker = new Thread(new DiscoveryTask(this));

  public DeviceDiscovery(Handler handler) {
    uiHandler = handler;
  }

  // Reply layout: MAC at offset 12, name at 20, IPv4 address at 36, then tab-separated text fields.
  private NasDevice parseReply(byte[] reply, InetAddress sender) {
    byte[] nameBytes = new byte[16];

    byte[] macBytes = new byte[6];

    byte[] ipBytes = new byte[4];
    // The name is the 16 bytes at offset 20, decoded with the platform charset and cut at the
    // first NUL.
    System.arraycopy(reply, 20, nameBytes, 0, 16);
    String name = new String(nameBytes);
    int nameEnd = name.indexOf(0);
    if (nameEnd != -1) {
      name = name.substring(0, nameEnd);
    }
    // Each of the six bytes at offset 12 becomes two lowercase hex digits joined by colons, so
    // 0x0A gives 0a.
    System.arraycopy(reply, 12, macBytes, 0, 6);
    StringBuilder macBuilder = new StringBuilder(18);
    for (byte b : macBytes) {
      if (macBuilder.length() > 0)
        macBuilder.append(':');
      macBuilder.append(String.format("%02x", Byte.valueOf(b)));
    }
    String mac = macBuilder.toString();
    // The whole 1024-byte buffer is searched as text, and MOD_ID runs up to the next tab (char 9).
    // A missing tag or tab can make substring throw, which run catches before skipping the reply.
    String text = new String(reply);
    int modIndex = text.indexOf("MOD_ID:");
    String modelId = text.substring(modIndex + "MOD_ID:".length(), text.indexOf(9, modIndex));
    String senderText = sender.toString();
    System.arraycopy(reply, 36, ipBytes, 0, 4);
    StringBuilder ipBuilder = new StringBuilder(12);
    int len2 = ipBytes.length;
    for (int idx2 = 0; idx2 < len2; idx2++) {
      if (ipBuilder.length() > 0)
        ipBuilder.append('.');
      byte b = ipBytes[idx2];
      // Formatting as two hex digits and parsing back maps a signed byte to 0..255, so -64 (0xc0)
      // becomes 192.
      ipBuilder.append(String.valueOf(Long.parseLong(String.format("%02x", Byte.valueOf(b)), 16)));
    }
    String ip = ipBuilder.toString();
    // InetAddress.toString gives the host name, a slash, then the address. Dropping the first
    // character leaves just the address when no host name is attached.
    String senderIp = senderText.substring(1, senderText.length());
    // When IP_2 decodes to the packet source, MAC_2 replaces the MAC if present. In every other
    // mismatch case the packet source address is kept with the first MAC.
    if (!senderIp.equals(ip)) {
      // the device may answer from its second interface
      int ipIndex = text.indexOf("IP_2:");
      if (ipIndex != -1) {
        int ipEnd = text.indexOf(9, ipIndex);
        int ipStart = ipIndex + "IP_2:".length();
        ip = decodeIp(text.substring(ipStart, ipEnd));
        if (senderIp.equals(ip)) {
          int macIndex = text.indexOf("MAC_2:");
          if (macIndex != -1)
            mac = decodeMac(text.substring(macIndex + "MAC_2:".length(), text.indexOf(9, macIndex)));
          else
            ip = senderIp;
        } else {
          ip = senderIp;
        }
      } else {
        ip = senderIp;
      }
    }
    NasDevice device = new NasDevice(name, ip, modelId, mac, "", false, true, "");
    return device;
  }

  /**
   * Parses a decimal number, writes it in hex and emits bytes from the low end first. For example,
   * 16820416 gives hex 100a8c0, read as c0, a8, 00 and 1, which yields 192.168.0.1.
   */
  private String decodeIp(String value) {
    String hex = Long.toHexString(Long.parseLong(value));
    int i = hex.length();
    String result = "";
    for (int j = 0; j < 4; j++) {
      if (i == 1) {
        result = result + String.valueOf(Long.parseLong(hex.substring(i - 1, i), 16));
        i -= 2;
      } else if (i == 2) {
        result = result + String.valueOf(Long.parseLong(hex.substring(i - 2, i), 16));
        i -= 2;
      } else {
        result = result + String.valueOf(Long.parseLong(hex.substring(i - 2, i), 16)) + ".";
        i -= 2;
      }
    }
    return result;
  }

  /**
   * Arithmetic right shifts of 0x80000000 fill in one bits from the top, so a prefix of 24 makes
   * 23 shifts, reaches 0xFFFFFF00 and returns 255.255.255.0.
   */
  private static InetAddress netmaskAddress(int prefixLength) {
    int mask = Integer.MIN_VALUE;
    for (int j = prefixLength - 1; j > 0; j--)
      mask >>= 1;
    try {
      InetAddress netmask = InetAddress.getByName(Integer.toString(0xFF & mask >> 24) + "." + Integer.toString(0xFF & mask >> 16) + "." + Integer.toString(0xFF & mask >> 8) + "." + Integer.toString(mask & 0xFF));
      return netmask;
    } catch (Exception exception) {
      Log.e("NasApp", "Unknown exception: " + exception.toString() + "; " + exception
          .getStackTrace());
      Message message = uiHandler.obtainMessage(503, new NasDevice());
      uiHandler.sendMessage(message);
    }
    return null;
  }

  private static byte[] concat(byte[] first, byte[] second) {
    int firstLength = first.length;
    int secondLength = second.length;
    byte[] combined = new byte[firstLength + secondLength];
    System.arraycopy(first, 0, combined, 0, firstLength);
    System.arraycopy(second, 0, combined, firstLength, secondLength);
    return combined;
  }

  /**
   * The value is two decimal numbers joined by @, each written in hex and concatenated, then
   * zero-padded to 12 digits and colon-separated. For example, 1@2 gives 00:00:00:00:00:12.
   */
  private String decodeMac(String value) {
    int at = value.indexOf("@");
    String high = value.substring(0, at);
    String low = value.substring(at + 1, value.length());
    String hex = Long.toHexString(Long.parseLong(high)) + Long.toHexString(Long.parseLong(low));
    return colonSeparate(padTo12(hex));
  }

  /**
   * Left-pads with zeros, so 12 becomes 000000000012. Strings of 12 or more characters are
   * returned unchanged.
   */
  private String padTo12(String value) {
    for (; value.length() < 12; value = "0" + value)
      ;
    return value;
  }

  /**
   * The probe is the header, then the 4-byte local address, then the 4-byte mask. It is sent
   * twice, then twice more after a one-second pause that blocks the caller, from a fresh socket
   * closed in finally. A null local address makes concat throw, which the catch turns into the 503
   * message.
   */
  final void sendProbe() {
    try {
      byte[] localBytes = localAddress();
      byte[] netmaskBytes = netmaskAddress(24).getAddress();
      byte[] probe = concat(concat(header, localBytes), netmaskBytes);

      InetAddress broadcase4Address = InetAddress.getByName(broadcastAddress);
      DatagramPacket packet = new DatagramPacket(probe, probe.length, broadcase4Address, broadcastPort);
      DatagramSocket socket = new DatagramSocket();
      try {
        socket.send(packet);
        socket.send(packet);
        Thread.sleep(1000L);
        socket.send(packet);
        socket.send(packet);
      } finally {
        socket.close();
      }
    } catch (Exception exception) {
      Log.e("NasApp", "Unknown exception: " + exception.toString());
      Message message = uiHandler.obtainMessage(503, new NasDevice());
      uiHandler.sendMessage(message);
    }
  }

  /**
   * Copies two characters at a time, adding a colon unless the pair ends the string, so
   * aabbccddeeff gives aa:bb:cc:dd:ee:ff.
   */
  private String colonSeparate(String value) {
    int i = 0;
    String result = "";
    while (i < value.length()) {
      if (i + 2 < value.length()) {
        String withPair = result + value.substring(i, i + 2);
        result = withPair + ":";
      } else {
        String last = result + value.substring(i, i + 2);
        return last;
      }
      i += 2;
    }
    return result;
  }


  // Returns the first non-loopback IPv4 address of any network interface.
  private static byte[] localAddress() {
    try {
      Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
      // Skips IPv6 addresses, and returns null when no non-loopback IPv4 address exists.
      nextInterface: for (; interfaces.hasMoreElements(); ) {
        Enumeration addresses = ((NetworkInterface) interfaces.nextElement()).getInetAddresses();
        InetAddress address;
        do {
          if (!addresses.hasMoreElements()) {
            continue nextInterface;
          }
          address = (InetAddress) addresses.nextElement();
        } while (address.isLoopbackAddress() || !(address instanceof Inet4Address));
        byte[] addressBytes = address.getAddress();
        return addressBytes;
      }
      return null;
    } catch (SocketException exception) {
      Log.e("NasApp", "Unknown exception: " + exception.toString());
      Message message = uiHandler.obtainMessage(503, new NasDevice());
      uiHandler.sendMessage(message);
    }
    return null;
  }
  /**
   * Cancels only a repeat that is waiting in handler. A probe that is already running finishes,
   * and run sees the flag only after its blocking receive returns a packet.
   */
  public void stopDiscovery() {
    stopped = true;
    this.handler.removeCallbacks(worker);
  }

  @Override
  public void run() {
    DatagramSocket socket = null;
    try {
      stopped = false;
      byte[] recvBuf = new byte[DISCOVERY_PACKET_LENGTH];
      socket = new DatagramSocket(null);
      // Address reuse must be set before bind, which is why the socket is created unbound.
      socket.setReuseAddress(true);
      socket.bind(new InetSocketAddress(LOCAL_PORT));
      InetAddress address;
      while (!stopped) {
        // Zeroing matters because parseReply reads the whole buffer, not just the packet length.
        // Without it, bytes from a longer earlier reply would remain in the text.
        Arrays.fill(recvBuf, (byte) 0);
        DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
        socket.receive(packet);
        address = packet.getAddress();
        byte[] data = packet.getData();
        // Only bytes 0, 1 and 3 are compared before parsing.
        if ((data[0] == 0) && (data[1] == 66) && (data[3] == 2)) {
          NasDevice nas;
          try {
            nas = parseReply(data, address);
          } catch (RuntimeException e) {
            Log.w("NasApp", "Malformed discovery reply: " + e.toString());
            continue;
          }
          // Replies from unsupported models are dropped without any message.
          if (DeviceUtils.isSupportedModel(nas.getModelId())) {
            Message msg = new Message();
            msg.obj = nas;
            uiHandler.sendMessage(msg);
          }
        }
      }
      socket.close();

      // Reached only once the flag has stopped the loop, and the flag is reset afterwards.
      stopped = false;

    } catch (SocketTimeoutException e) {
      Log.e("NasApp", "SocketTimeoutException: " + e.toString());
      Message msg = uiHandler.obtainMessage(503, new NasDevice());
      uiHandler.sendMessage(msg);
    } catch (BindException e) {
      Log.e("NasApp", "BindException: " + e.toString());
      Message msg = uiHandler.obtainMessage(503, new NasDevice());
      uiHandler.sendMessage(msg);
    } catch (Exception e) {
      Log.e("NasApp", "Exception: " + e.toString());
      Message msg = uiHandler.obtainMessage(503, new NasDevice());
      uiHandler.sendMessage(msg);
    } finally {
      if (socket != null)
        socket.close();
    }
  }
}
