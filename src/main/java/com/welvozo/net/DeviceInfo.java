/*
 * Gathers a device's model name, server name and MAC address by sending session-authenticated
 * commands while the constructor runs. loadDeviceInfo tries the sysinfo command first and falls
 * back to the hostname and interface commands, writing into fields that later passes overwrite.
 * waitForInfo repeats the whole load while any of the three values is still empty. JSON errors are
 * printed and leave the affected value unchanged or empty.
 */
package com.welvozo.net;

import com.welvozo.util.UrlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves various attributes of a NAS in a blocking manner by making HTTP calls on the
 * calling thread.  The results can then be quickly retrieved via other methods.
 */
public class DeviceInfo {
  private String host;  // base URL with IP address
  private String sessionId;
  private String accessToken;
  private String macAddress = "";
  private String serverName = "";
  private String modelName = "";
  /**
   * Filled only by parseSystemMac and never cleared, so values from an earlier load survive a
   * later load that finds none.
   */
  private String primaryMac = "";
  private String secondaryMac = "";

  /**
   * Replaced by a new connection on every load.
   */
  HttpConnection client;
  // fetch device local info json
  public DeviceInfo(String host, String sessionId, String accessToken) {
    this.host = host;
    this.sessionId = sessionId;
    this.accessToken = accessToken;
    loadDeviceInfo();
    // One load runs first, then up to three more, each followed by a one-second sleep.
    waitForInfo();
  }

  /**
   * Returns the interface whose ipAddress equals the host without its scheme, or an empty string
   * when none matches, the JSON is null or parsing fails.
   */
  private String findInterfaceName(String interfaceJson) {
    String name = "";
    String ip = UrlUtils.stripScheme(
            host);
    try {
      if (interfaceJson != null) {
        String interfaces = (new JSONObject(interfaceJson)).getString("interfaces");
        JSONArray interfaceArray = new JSONArray(interfaces);
        for (int i = 0; i < interfaceArray.length(); i++) {
          JSONObject interfaceObject = interfaceArray.getJSONObject(i);
          String interfaceName = interfaceObject.getString("interface");
          String ipAddress = interfaceObject.getString("ipAddress");
          if (ipAddress.equals(ip)) {
            name = interfaceName;
            break;
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return name;
  }

  private void parseSystemMac(String json) {
    try {
      if (json != null) {
        String system = (new JSONObject(json)).getString("system");
        String macSection = (new JSONObject(system)).getString("mac");
        // The value is read as array text. Take ["11:22:33:44:55:66","77:88:99:aa:bb:cc"], length
        // 41: characters 2..18 give the first MAC, and characters 22..38 give the second, skipping
        // "," and the closing "].
        if (macSection.indexOf("[\"") != -1) {
          primaryMac = macSection.substring(2, 19);
          if (macSection.length() > 22) {
            secondaryMac = macSection.substring(22, macSection.length() - 2);
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  private String parseMacAddress(String json) {
    String macAddress = "";
    if (json != null) {
      // Takes the 17 characters after the literal tag, the length of a colon-separated MAC such as
      // 00:11:22:33:44:55.
      String startTag = "'_MAC_address':'";
      int startIndex = json.indexOf(startTag);
      if (startIndex != -1) {
        int start = startIndex + startTag.length();
        macAddress = json.substring(start, start + 17);
      }
    }
    return macAddress;
  }

  private String parseHostname(String json) {
    String serverName = "";
    try {
      if (json != null) {
        serverName = (new JSONObject(json)).getString("_hostname");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return serverName;
  }

  private String parseModelName(String json) {
    String modelName = "";
    try {
      if (json != null) {
        modelName = (new JSONObject(json)).getString("_model_name");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return modelName;
  }

  /**
   * Sends show_sysinfo twice, once for the names and once for the MACs. Each pass also makes the
   * fallback requests its results call for.
   */
  private void loadDeviceInfo() {
    client=new HttpConnection(host);

    // fetch server name
    String jsonFileName;
    String json = client.postRequest("/cmd,/ck6fup6/system_main/show_sysinfo", "",
            sessionId);
    parseSystemInfo(json);
    // The hostname command is used only when sysinfo gave neither name. If just one name is
    // missing, this pass does not refill it.
    if (serverName.equals("") && modelName.equals("")) {
      jsonFileName = "/cmd,/ck6fup6/system_main/hostname";
      json = client.postRequest(jsonFileName, "", sessionId);
      serverName = parseHostname(json);
      modelName = parseModelName(json);
    }

    // determine MAC address

    json = client.postRequest("/cmd,/ck6fup6/system_main/show_sysinfo", "", sessionId);
    parseSystemMac(json);
    // With no MAC, the ge1 interface output is used. With only the first, that one is used.
    // Otherwise the MAC is chosen by which interface carries the host address.
    if (primaryMac.equals("") && secondaryMac.equals("")) {
      jsonFileName = "/adv,/cgi-bin/zysh-cgi?c0=show%20interface%20ge1";
      json = client.postRequest(jsonFileName, "", sessionId);
      macAddress = parseMacAddress(json);
    } else if (!primaryMac.equals("") && secondaryMac.equals("")) {
      macAddress = primaryMac;
    } else {
      jsonFileName =
              "/cmd,/ck6fup6/network_main/getInterfaceInfo?page=1%20start=0%20limit=25";
      json = client.postRequest(jsonFileName, "", sessionId);
      String name = findInterfaceName(json);
      if (!name.equals("")) {
        // If the host address is on ge2, the second MAC is used, and any other matched interface
        // takes the first. With no match, the first is used if set, otherwise the second.
        if (name.equals("ge2")) {
          macAddress = secondaryMac;
        } else {
          macAddress = primaryMac;
        }
      } else {
        if (primaryMac.equals("")) {
          macAddress = secondaryMac;
        } else {
          macAddress = primaryMac;
        }
      }
    }

    macAddress = macAddress.toLowerCase();
    System.out.println("MacAddr:"+macAddress);
  }

  private void waitForInfo() {
    // Each check reads the fields freshly, so the retries end early once all three values are set.
    for (int i = 0; i < 3; i++) {
      if (serverName.equals("") || modelName.equals("") ||
              macAddress.equals("")) {
        loadDeviceInfo();
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
          // Restores the interrupt flag and stops retrying, keeping whatever values have been
          // found.
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }

  private void parseSystemInfo(String json) {
    try {
      if (json != null) {
        String system = (new JSONObject(json)).getString("system");
        JSONObject systemjson = new JSONObject(system);
        // modelName is stored before serverName is read, so a reply lacking serverName still
        // updates modelName.
        this.modelName = systemjson.getString("modelName");
        this.serverName = systemjson.getString("serverName");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public String getMacAddress() {
    return macAddress;
  }

  public String getServerName() {
    return serverName;
  }

  public String getModelName() {
    return modelName;
  }
  public String getAccessToken() {
    return accessToken;
  }


}
