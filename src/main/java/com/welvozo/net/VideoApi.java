/*
 * Sends video commands to the device. Each public method builds a path under videoPath and a
 * query, and request sends them with host and session read fresh from AppSession.
 */
package com.welvozo.net;

import com.welvozo.nas.GlobalStateApplication;
import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;

public class VideoApi {

    private final String videoPath = "/cmd,/ck6fup6/video_main";
    private String host;
    private String token;
    private int lastStatus = -1;

    /**
     * Search paths use the long-timeout call. Status 500 is broadcast but the body is kept, while
     * any other status except 200 is broadcast and empties the result. Unlike the photo request,
     * it never repeats.
     */
    private String request(String path, String query) {
        String data = "";
        host = AppSession.getInstance().getHost();
        token = AppSession.getInstance().getSessionId();
        HttpConnection httpConnection = new HttpConnection(host);
        if (path.contains("search")) {
            data = httpConnection.postRequestLongTimeout(host,path, query, token);
        } else {
            data = httpConnection.postRequest(path, query, token);
        }
        lastStatus = httpConnection.getResponseCode2();
        if (lastStatus == 200) {
        } else if (lastStatus == 500) {
            GlobalStateApplication.sendErrorBroadcast(lastStatus);
        } else {
            GlobalStateApplication.sendErrorBroadcast(lastStatus);
            data = "";
        }
        return data;
    }

    public String searchVideos(int start, int limit, String keyword) {
        String path = "/search";
        String query = "start=" + start + "&limit=" + limit + "&keyword="+keyword+"&s_type=video";

        return request(videoPath.concat(path), query);
    }

    public String listFolderVideos(String itemid, String... params) {
        String path = "/direct_folder_view";
        String query = UrlUtils.joinQueryPrepended(params, "itemid="+itemid);
        return request(videoPath.concat(path), query);
    }

    public String listParentFolderVideos(String... params) {
        String path = "/parent_folder_view";
        String query = UrlUtils.joinQuery(params);
        return request(videoPath.concat(path), query);
    }

    public String listAllVideos(String... params) {
        String path = "/allvideo_view";
        String query = UrlUtils.joinQuery(params);
        return request(videoPath.concat(path), query);
    }
}
