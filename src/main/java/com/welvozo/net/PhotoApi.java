/*
 * Sends photo commands to the device. Each public method builds a path under photoPath and a query
 * string and passes them to request, which reads host and session from AppSession on every call
 * and broadcasts statuses other than 200. getPhotoPage assembles one page from per-date listings,
 * using a cache of years and their dates that stays filled until clearCache empties it.
 */
package com.welvozo.net;

import com.welvozo.nas.GlobalStateApplication;
import com.welvozo.util.AppSession;
import com.welvozo.util.JsonParser;
import com.welvozo.util.NamedItem;
import com.welvozo.util.PhotoTitleCount;
import com.welvozo.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoApi {
    /**
     * Static and shared by all callers, and overwritten by request before each send.
     */
    private static String host;
    private static String token;
    private static final String photoPath = "/cmd,/ck6fup6/photo_main";
    private static int lastStatus = -1;

    public static String listParentFolder(int start, int limit) {
        String path = "/parent_folder_view";
        String query = "limit=" + limit + "&start=" + start;
        return request(photoPath.concat(path), query);
    }

    public static String searchPhotos(int start, int limit, String keyword) {
        String path = "/search";
        String query =  "start=" + start + "&limit=" + limit + "&keyword="+keyword+"&s_type=photo";

        return request(photoPath.concat(path), query);
    }

    public static String listPhotosByDate(String itemid) {
        String path = "/direct_date_view";
        String query = "itemid=" + itemid;
        return request(photoPath.concat(path), query);
    }

    public static String listFolderPhotos(String parentid, int start, int limit) {
        String path = "/direct_folder_view";
        String query = "itemid=" + parentid + "&limit=" + limit + "&start=" + start;
        return request(photoPath.concat(path), query);
    }

    /**
     * Search paths use the long-timeout call. Status 500 is broadcast but its body is still
     * returned, while any other status except 200 is broadcast and yields an empty string.
     */
    private static String request(String path, String query) {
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
            // While a reply passes this check, the same request is sent again after a second,
            // recursing until one reply fails the check. The caller still gets this first reply.
            if (listsAllMediaTypes(data)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return data;
                }
                // the repeated request's result is not used
                request(path, query);
            }
        } else if (lastStatus == 500) {
            GlobalStateApplication.sendErrorBroadcast(lastStatus);
        } else {
            GlobalStateApplication.sendErrorBroadcast(lastStatus);
            data = "";
        }
        return data;
    }

    public static void clearCache() {
        albumCache.clear();
    }

    private static boolean listsAllMediaTypes(String data) {
        if (JsonParser.hasAllContentTypes("photo", data)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds NamedItem years, and each year's children are PhotoTitleCount dates.
     */
    private static final ArrayList albumCache = new ArrayList();

    public static String listParentYears() {
        String path = "/parent_year_view";
        String query = "";
        return request(photoPath.concat(path), query);
    }

    public static String listAllPhotos(int start, int limit) {
        String path = "/allphoto_view";
        String query = "start=" + start + "&limit=" + limit;
        return request(photoPath.concat(path), query);
    }

    public static String getExifInfo(String filename) {
        String path = "/exif_info";
        String query = UrlUtils.joinQuery(new String[] {"filename=" + filename});
        return request(photoPath.concat(path), query);
    }

    /**
     * Costs one extra request per page: it asks for a single photo only to read the total.
     */
    private static int getTotalCount() {
        String json = listAllPhotos(0, 1);
        return JsonParser.parseTotal(json);
    }

    public static String listDatePhotos(String itemid, int start, int limit) {
        String path = "/direct_date_view";
        String query = "itemid=" + itemid + "&start=" + start + "&limit=" + limit;
        return request(photoPath.concat(path), query);
    }

    // Collects one page of photos by walking the years and their dates in order.
    public static String getPhotoPage(int start, int limit) {
        List pagePhotoItems = new ArrayList();
        // Filled only when empty, using one request for the years and then one per year for its
        // dates.
        if (albumCache.size() == 0) {
            String json = listParentYears();
            List years = JsonParser.parsePhotoTitles(json);
            albumCache.addAll(years);

            for (Object o : albumCache) {
                NamedItem year = (NamedItem) o;
                json = listPhotosByDate(year.getValue());
                List dates = JsonParser.parsePhotoTitleCounts(json);
                year.setChildren(dates);
            }
        }

        int count = 0;
        for (Object o : albumCache) {
            NamedItem year = (NamedItem) o;
            List dates = year.getChildren();
            for (Object d : dates) {
                PhotoTitleCount date = (PhotoTitleCount) d;
                int yearDateCount = Integer.parseInt(date.getCount());
                // For start 10, limit 5 and date counts 8, 6 and 4: the first date is skipped
                // (0..8). The second overlaps, so it is fetched from offset 2 and gives 4 photos.
                // The third begins inside the page and is fetched with limit 1. The count then
                // reaches 18 and the walk stops.
                if ((count >= start) && (count < start + limit)) {
                    String json = listDatePhotos(date.getItemId(), 0, limit - pagePhotoItems.size());
                    List photoItems = JsonParser.parsePhotos(json);
                    pagePhotoItems.addAll(photoItems);
                } else if ((count < start) && (count + yearDateCount > start)) {
                    String json = listDatePhotos(date.getItemId(), start - count, limit);
                    List photoItems = JsonParser.parsePhotos(json);
                    pagePhotoItems.addAll(photoItems);
                }
                count += yearDateCount;
                if (count > start + limit) break;
            }
            if (count > start + limit) break;
        }

        // Fetches from the overlap branch ask for the full limit, so the list can exceed it and is
        // trimmed here.
        if (pagePhotoItems.size() > limit) {
            pagePhotoItems = pagePhotoItems.subList(0, limit);
        }
        return JsonParser.buildPhotoJson(pagePhotoItems, getTotalCount());
    }
}
