/*
 * Static helpers that turn the server's JSON replies into lists of item objects and read single
 * values from them: access flags, privileges, totals and which content types exist. No state is
 * shared, so the methods can be called in any order, except that hasAllContentTypes calls
 * parseTotal itself. Nested arrays are read as text with getString and then parsed again with the
 * JSONArray constructor. Failures are caught and printed, and the caller gets a default instead:
 * an empty or partly filled list, 0, false or "". buildPhotoJson goes the other way and builds a
 * photo reply from strings.
 */
package com.welvozo.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonParser {
    /**
     * Builds one playable track and throws on a missing res_resURL, title, artist or res_duration,
     * which ends the caller's loop. An album that is absent becomes "". An albumArtURI that is
     * absent or JSON null also becomes "", because isNull is true in both cases.
     */
    private static MusicItem parseMusicItem(JSONObject item) throws JSONException {
        String resURL = item.getString("res_resURL");
        String title = item.getString("title");
        String artist = item.getString("artist");
        String album = item.has("album") ? item.getString("album") : "";
        String albumArtURI = item.isNull("albumArtURI") ? "" : item.getString("albumArtURI");
        String duration = item.getString("res_duration");
        return new MusicItem(resURL, albumArtURI, title, album, artist, duration, false, false);
    }

    /**
     * Returns the _privilege of the first entry in the zyshdata0 array whose _name equals the
     * given name exactly. If two entries share a name, only the first is used.
     */
    public static String getPrivilege(String content, String _name) {
        String privilege = "";
        // Drops the first and last character of the reply before parsing, so "[{...}]" becomes
        // "{...}". A content string shorter than two characters throws
        // StringIndexOutOfBoundsException, which this method does not catch.
        String data = content.substring(1, content.length() - 1);
        try {
            JSONObject reply = new JSONObject(data);
            String zyshstatus0 = reply.getString("zyshdata0");
            JSONArray status = new JSONArray(zyshstatus0);
            for (int i = 0; i < status.length(); i++) {
                String name = status.getJSONObject(i).getString("_name");
                if (name.equals(_name)) {
                    privilege = status.getJSONObject(i).getString("_privilege");
                    // Setting i to the length makes the loop condition fail, so the search stops
                    // at the first match.
                    i = status.length();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is "" after a parse failure or when no entry matches the name.
        return privilege;
    }

    /**
     * Elements are joined by their toString, which must already be JSON text. For example, list
     * ["{a}", "{b}"] with count 2 gives {"photo": [{a}, {b}], "total": "2"}. An empty list gives
     * "photo": [].
     */
    public static String buildPhotoJson(List list, int itemCnt) {
        return "{\"photo\": [" + TextUtils.join(", ", list) + "], \"total\": \"" + itemCnt + "\"}";
    }

    /**
     * The mode picks the item type. CONTAINER_ONLY builds a MediaItem for every entry, ITEM_ONLY
     * builds a MusicItem for every entry, and MIX decides per entry from its objType. The returned
     * list keeps the order of the server array.
     */
    static public List parseMusicAlbums(String response, ContentMode mode) {
        List list = new ArrayList();
        try {
            // A reply whose top level is not a JSON object fails this cast with
            // ClassCastException, which the catch below does not handle.
            JSONObject jsonResponse = (JSONObject) new JSONTokener(response).nextValue();
            String musicAlbums = jsonResponse.getString("musicAlbums");
            JSONArray parsedObject = new JSONArray(musicAlbums);
            switch (mode) {
                case CONTAINER_ONLY:
                    for (int i = 0; i < parsedObject.length(); i++) {
                        JSONObject item = parsedObject.getJSONObject(i);
                        list.add(parseContainer(item));
                    }
                    break;
                case ITEM_ONLY:
                    for (int i = 0; i < parsedObject.length(); i++) {
                        JSONObject item = parsedObject.getJSONObject(i);
                        list.add(parseMusicItem(item));
                    }
                    break;
                case MIX:
                    for (int i = 0; i < parsedObject.length(); i++) {
                        JSONObject item = parsedObject.getJSONObject(i);
                        String objType = item.getString("objType");
                        // Only an objType of exactly "item" becomes a track. Any other value, such
                        // as "container", is parsed as a container. An entry with no objType
                        // throws and stops the loop.
                        if (objType.equals("item")) {
                            list.add(parseMusicItem(item));
                        } else {
                            list.add(parseContainer(item));
                        }
                    }
                    break;

            }
        } catch (JSONException e) {
            Log.i("JsonParser", "Music parser fail" + response);
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns true only when can_access is exactly "y". "Y", "yes", a missing key or bad JSON all
     * give false.
     */
    public static boolean canAccess(String response) {
        boolean ret = false;
        try {
            JSONObject parsedObject = new JSONObject(response);
            String can_access = parsedObject.getString("can_access");
            if (can_access.equals("y")) {
                ret = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds a browsable container from title, property_id and property_childCount, all required.
     * A missing albumArtURI key becomes "".
     */
    private static MediaItem parseContainer(JSONObject item) throws JSONException {
        String title = item.getString("title");
        String id = item.getString("property_id");
        String childCount = item.getString("property_childCount");
        String albumArtURI = item.has("albumArtURI") ? item.getString("albumArtURI") : "";
        return new MediaItem(id, title, albumArtURI, childCount, false);
    }

    /**
     * Builds one PhotoItem per entry of the photo array. The fields title, property_id,
     * res_photoURI, res_thumbnail, date, filename and res_size are required, and the first entry
     * missing one ends parsing with the earlier photos kept.
     */
    static public ArrayList parsePhotos(String response) {
        ArrayList list = new ArrayList();
        try {
            JSONObject jsonResponse = (JSONObject) new JSONTokener(response).nextValue();
            String photos = jsonResponse.getString("photo");
            JSONArray parsedObject = new JSONArray(photos);
            for (int i = 0; i < parsedObject.length(); i++) {
                JSONObject entry = parsedObject.getJSONObject(i);
                // Entries without objType are treated as plain items. Container entries carry
                // property_childCount, which is otherwise "".
                String objType = "item";
                if (entry.has("objType"))
                    objType = entry.getString("objType");
                String title = entry.getString("title");
                String property_id = entry.getString("property_id");
                String res_url = entry.getString("res_photoURI");
                String res_url_thumb = entry.getString("res_thumbnail");
                String date = entry.getString("date");
                String fileName = entry.getString("filename");
                String res_size = entry.getString("res_size");
                String childCount = "";
                if (entry.has("property_childCount")) {
                    childCount = entry.getString("property_childCount");
                }
                PhotoItem photoItem = new PhotoItem(objType, title, property_id, res_url, res_url_thumb, date, fileName, res_size, childCount, false);
                list.add(photoItem);
            }
        } catch (JSONException e) {
            Log.i("JsonParser", "Photo parser fail" + response);
            e.printStackTrace();
        }
        return list;
    }

    /**
     * True only when the total field of response_total is 3 and its array named by content has,
     * among its first three entries, one with a Photos key, one with Music and one with Videos.
     * For example, entries {Photos},{Music},{Videos} give true, but {Photos},{Photos},{Music} give
     * false.
     */
    static public boolean hasAllContentTypes(String content, String response_total) {
        boolean success = true;
        if (JsonParser.parseTotal(response_total) == 3) {
            int hasPhoto = 0, hasMusic = 0, hasVideo = 0;
            JSONObject jsonResponse = null;
            try {
                jsonResponse = (JSONObject) new JSONTokener(response_total).nextValue();
                String tmp = jsonResponse.getString(content);
                JSONArray parsedObject = new JSONArray(tmp);
                // A total of 3 with a shorter array throws inside this loop. The flags then hold
                // only what was found before the failure, so the result is false.
                for (int i = 0; i < 3; i++) {
                    JSONObject entry = parsedObject.getJSONObject(i);
                    // Each entry sets at most one flag: Photos is checked first, then Music, then
                    // Videos. An entry with both Photos and Music counts only as Photos.
                    if (entry.has("Photos")) hasPhoto = 1;
                    else if (entry.has("Music")) hasMusic = 1;
                    else if (entry.has("Videos")) hasVideo = 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            success = hasMusic != 0 && hasPhoto != 0 && hasVideo != 0;
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Builds one MediaItem3 per entry of the video array. Here objType is required, unlike in
     * parsePhotos, and so are title, property_id, res_resURL and res_size. Missing optional fields
     * become "".
     */
    static public ArrayList parseVideos(String response) {
        ArrayList list = new ArrayList();
        try {
            JSONObject jsonResponse = (JSONObject) new JSONTokener(response).nextValue();
            String videos = jsonResponse.getString("video");
            JSONArray parsedObject = new JSONArray(videos);
            for (int i = 0; i < parsedObject.length(); i++) {
                JSONObject entry = parsedObject.getJSONObject(i);
                String objType = entry.getString("objType");
                String title = entry.getString("title");
                String property_id = entry.getString("property_id");
                String res_url = entry.getString("res_resURL");
                String res_size = entry.getString("res_size");
                String res_duration = "";
                if (entry.has("res_duration")) {
                    res_duration = entry.getString("res_duration");
                }
                String childCount = "";
                if (entry.has("property_childCount")) {
                    childCount = entry.getString("property_childCount");
                }
                String poster = "";
                if (entry.has("imdb_poster_120")) {
                    poster = entry.getString("imdb_poster_120");
                }
                String albumArtURI = "";
                // Like parseMusicItem, a missing or JSON-null albumArtURI leaves it "".
                if (!entry.isNull("albumArtURI")) {
                    albumArtURI = entry.getString("albumArtURI");
                }
                MediaItem3 videoItem = new MediaItem3(objType, title, property_id, res_url, res_size, res_duration, childCount, poster, false, albumArtURI);
                list.add(videoItem);
            }
        } catch (JSONException e) {
            Log.i("JsonParser", "Video parser fail" + response);
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Lists shares, folders and files of one directory reply, one FileItem2 per entry in server
     * order. If the files array can't be read, parsedObject stays null and an empty list is
     * returned.
     */
    static public ArrayList parseFileBrowser(String response) {
        ArrayList list = new ArrayList();
        JSONArray parsedObject = null;
        try {
            JSONObject jsonResponse = (JSONObject) new JSONTokener(response).nextValue();
            String data = jsonResponse.getString("files");
            parsedObject = new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These are declared outside the loop so their values carry from one entry to the next.
        // For example, with [file of size "10", share], the share item gets size "10".
        String _file_type = "";
        String _sharename = "";
        String _file_name = "";
        String _file_extension = "";
        String _date_modified = "";
        String _file_size = "";
        String _path = "";
        if (null != parsedObject) {
            try {
                for (int i = 0; i < parsedObject.length(); i++) {
                    JSONObject entry = parsedObject.getJSONObject(i);
                    _file_type = entry.getString("_file_type");
                    if (_file_type.equals("share")) {
                        // a share keeps the size of the previous entry
                        _sharename = entry.getString("_sharename");
                        _file_name = "";
                        _path = entry.getString("_path");
                        _date_modified = "";
                        _file_extension = "";
                    } else {
                        _sharename = entry.getString("_sharename");
                        _file_name = entry.getString("_file_name");
                        _path = entry.getString("_path");
                        _date_modified = entry.getString("_date_modified");
                        _file_extension = entry.getString("_file_extension");
                        _file_size = entry.getString("_file_size");
                    }
                    FileItem2 fileBrowser = new FileItem2(_file_type, _sharename, _file_name, _path, _date_modified, _file_extension, _file_size, false);
                    list.add(fileBrowser);
                }
            } catch (JSONException e) {
                Log.i("JsonParser", "FileBrowser parser fail" + response);
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Like parseFileBrowser, but it skips entries of type text and refreshes the fields only for
     * shares and folders. If the files array can't be read, it returns an empty list.
     */
    static public ArrayList parseFileList(String response) {
        ArrayList list = new ArrayList();
        JSONArray parsedObject = null;
        try {
            JSONObject jsonResponse = (JSONObject) new JSONTokener(response).nextValue();
            String data = jsonResponse.getString("files");
            parsedObject = new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String _file_type = "";
        String _sharename = "";
        String _file_name = "";
        String _file_extension = "";
        String _date_modified = "";
        String _file_size = "";
        String _path = "";
        if (null == parsedObject) {
            return list;
        }
        try {
            for (int i = 0; i < parsedObject.length(); i++) {
                JSONObject entry = parsedObject.getJSONObject(i);
                _file_type = entry.getString("_file_type");
                // Text entries are dropped entirely, and the carried values are left as they were.
                if (_file_type.equals("text")) {
                    continue;
                }
                // entries other than shares and folders keep the previous entry's values
                if (_file_type.equals("share")) {
                    _sharename = entry.getString("_sharename");
                    _file_name = "";
                    _path = entry.getString("_path");
                    _date_modified = "";
                    _file_extension = "";
                } else if (_file_type.equals("folder")) {
                    _sharename = entry.getString("_sharename");
                    _file_name = entry.getString("_file_name");
                    _path = entry.getString("_path");
                    _date_modified = entry.getString("_date_modified");
                    _file_extension = entry.getString("_file_extension");
                    _file_size = entry.getString("_file_size");
                }
                // Each item keeps its own _file_type but may hold carried values. For example,
                // [folder "A" size "5", file "x"] yields a second item of type file whose name,
                // path and size are those of A.
                FileItem2 fileBrowser = new FileItem2(_file_type, _sharename, _file_name, _path, _date_modified, _file_extension, _file_size, false);
                list.add(fileBrowser);
            }
        } catch (JSONException e) {
            Log.i("JsonParser", "FileBrowser parser fail" + response);
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads total as text and parses it to an int, so "12" yields 12. A missing key, a non-object
     * reply or a non-numeric value such as "abc" yields 0.
     */
    static public int parseTotal(String response) {
        JSONObject jsonResponse = null;
        int total = 0;

        try {
            jsonResponse = (JSONObject) new JSONTokener(response).nextValue();
            total = Integer.parseInt(jsonResponse.getString("total"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return total;
    }

    /**
     * Collects a NamedItem from each photo's title and property_id, then returns them sorted in
     * reverse of NamedItem's natural ordering.
     */
    static public ArrayList parsePhotoTitles(String response) {
        ArrayList list = new ArrayList();
        JSONArray parsedObject = null;

        try {
            JSONObject jsonResponse = (JSONObject) new JSONTokener(response).nextValue();
            String photos = jsonResponse.getString("photo");
            parsedObject = new JSONArray(photos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the array could not be parsed, parsedObject is null. The NullPointerException catch
        // then leaves the list empty, which still sorts and returns normally.
        try {
            for (int i = 0; i < parsedObject.length(); i++) {
                JSONObject entry = parsedObject.getJSONObject(i);
                String title = entry.getString("title");
                String property_id = entry.getString("property_id");
                NamedItem item = new NamedItem(title, property_id);
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        Collections.sort(list, Collections.reverseOrder());
        return list;
    }

    /**
     * Same flow as parsePhotoTitles, but each entry also needs property_childCount and becomes a
     * PhotoTitleCount. The result is sorted in reverse of that type's natural ordering.
     */
    static public ArrayList parsePhotoTitleCounts(String response) {
        ArrayList list = new ArrayList();
        JSONArray parsedObject = null;

        try {
            JSONObject jsonResponse = (JSONObject) new JSONTokener(response).nextValue();
            String photos = jsonResponse.getString("photo");
            parsedObject = new JSONArray(photos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            for (int i = 0; i < parsedObject.length(); i++) {
                JSONObject entry = parsedObject.getJSONObject(i);
                String title = entry.getString("title");
                String childCount = entry.getString("property_childCount");
                String id = entry.getString("property_id");
                PhotoTitleCount item = new PhotoTitleCount(title, childCount, id);
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        Collections.sort(list, Collections.reverseOrder());
        return list;
    }
}
