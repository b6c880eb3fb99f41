package com.welvozo.net;

import com.welvozo.nas.GlobalStateApplication;

/**
 * Class will be used for getting the path for APIs or posting requests to the NAS.
 *
 */

public class FileApi {

    private final String fileBrowserPath = "/cmd,/ck6fup6/fileBrowser_main";
    private final String uploadAdvPath = "/adv,/cgi-bin/file_upload-cgic";
    private final String uploadDesktopPath = "/desktop,/cgi-bin/file_upload-cgic";
    private int lastStatus = -1;

    /**
     * The constructor gets host, and postRequest gets path, params, token in that order, so
     * callers must fill those positions accordingly. Any status other than 200 is reported and
     * yields an empty string.
     */
    public String post(String host, String token, String path, String params) {

        HttpConnection httpConnection1 = new HttpConnection(host);
        String result = httpConnection1.postRequest(path, params, token);
        lastStatus = httpConnection1.getResponseCode2();

        if (lastStatus == 200) {
        } else {
            GlobalStateApplication.sendErrorBroadcast(lastStatus);
            return "";
        }


        return result;
    }
    public String getUserPermissionPath() {
        return "/cmd,/ck6fup6/share_cgi/cgi_is_valid_user_permission";
    }
    public String getZyshPath() {
        return "/adv,/cgi-bin/zysh-cgi";
    }
    public String getAdvUploadPath() {
        return uploadAdvPath;
    }
    public String getDesktopUploadPath() {
        return uploadDesktopPath;
    }
    public String getUploadPath() {
        return uploadAdvPath;
    }
    public String getMd5UploadPath() {
        return uploadDesktopPath;
    }
}
