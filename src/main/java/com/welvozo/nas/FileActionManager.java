/*
 * Starts NAS file operations as NasRequestTask instances and gathers their results for the browser
 * screen. Each operation method records its kind in the static currentRequest, builds the tasks
 * and executes them. Each task posts through client and then calls recordResult, a parse method
 * and notifyResult on this object. Delete, move and copy split their items into batches of 30 and
 * count the finished batches, so the final notification comes only when every batch has answered.
 * splitExisting fills three static lists, which hasExisting, getMissingItems and getExistingItems
 * then read.
 */
package com.welvozo.nas;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.welvozo.net.FileBrowserRequests;
import com.welvozo.util.FileItem2;

public class FileActionManager {
    /**
     * Request helper shared by every NasRequestTask this manager starts; tasks take their endpoint
     * URLs from it and post through it.
     */
    FileBrowserRequests client;
    /**
     * Number of batch requests in the current delete, move or copy; NasRequestTask compares
     * completedBatches against it to decide when to notify.
     */
    int totalBatches;
    int completedBatches;
    /**
     * Set by recordResult when a batch fails; only resetState clears it, so one failed batch marks
     * the whole operation.
     */
    boolean hasError;
    String resultStatus;
    /**
     * Second element of the notified array: a parsed message, the raw CHECK reply, or OK once all
     * batches succeed.
     */
    String resultMessage;
    /**
     * These three lists are static and so shared by every instance; splitExisting clears and
     * refills them together. This one holds the matched names as strings.
     */
    private static ArrayList existingPaths = new ArrayList();
    private static ArrayList existingItems = new ArrayList();
    private static ArrayList missingItems = new ArrayList();
    private ArrayList pendingPaths;
    /**
     * Static, and overwritten by each operation method before its task starts, so it names the
     * most recently started request. NasRequestTask builds resultStatus from this value.
     */
    static NasRequestType currentRequest = NasRequestType.RENAME;


    public FileActionManager() {
        client = new FileBrowserRequests();
        totalBatches = 0;
        completedBatches = 0;
        hasError = false;
        resultStatus = "";
        resultMessage = "";
        pendingPaths = new ArrayList();
    }

    /**
     * Ceiling of total / 30. For example, 65 gives 2 full batches plus a remainder, so 3; 60 gives
     * 2; 0 gives 0.
     */
    private int batchCount(int total) {
        int batches = total / 30;
        return (total % 30 != 0) ? (batches + 1) : batches;
    }

    /**
     * Returns the errmsg0 string of a JSON reply, or an empty string when the text is not JSON or
     * lacks that key.
     */
    final String parseErrorMessage(String response) {
        String result = "";
        try {
            JSONObject jSONObject = new JSONObject(response);
            result = jSONObject.getString("errmsg0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checks the raw text for the substrings rather than for the keys. If status appears anywhere,
     * that key is read; else if errorMsg appears, that key is read; otherwise the raw reply is
     * returned. Any JSON failure gives an empty string, including a matching substring whose key
     * is absent. For example, {"errorMsg":"busy"} yields busy.
     */
    final String parseStatusMessage(String response) {
        String result = response;
        System.out.println("result:"+response);
        try {
            JSONObject jSONObject = new JSONObject(response);
            if (response.contains("status")) {
                 result = jSONObject.getString("status");
            }
            else if (response.contains("errorMsg")) {
                result = jSONObject.getString("errorMsg");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Folds one batch reply into hasError. An errmsg0 other than OK, a reply that is not JSON, or
     * a reply with no errmsg0 sets the flag; nothing here clears it.
     */
    final void recordResult(String response) {
        String result = "";
        try {
            JSONObject jSONObject = new JSONObject(response);
            result = jSONObject.getString("errmsg0");
            if (!result.equals("OK"))
                hasError = true;
        } catch (JSONException e) {
            e.printStackTrace();
            hasError = true;
        }
    }

    private void clearLists() {
        existingPaths.clear();
        existingItems.clear();
        missingItems.clear();
    }

    /**
     * Runs at the start of each batch operation so that counts and the error flag from an earlier
     * operation do not reach this one's completion check.
     */
    private void resetState() {
        hasError = false;
        totalBatches = 0;
        completedBatches = 0;
        pendingPaths.clear();
    }

    /**
     * Sends message what 1 with the array {resultStatus, resultMessage} to
     * BrowserFragment.refreshHandler; when the handler is null, the result is dropped.
     */
    final void notifyResult() {
        String[] resultData;
        if (BrowserFragment.refreshHandler != null) {
            resultData = new String[] {resultStatus,resultMessage};
            BrowserFragment.refreshHandler.sendMessage(BrowserFragment.refreshHandler.obtainMessage(1,
                    resultData));
        }
    }

    public void queryStatus(String userName) {
        currentRequest = NasRequestType.STATUS;
        NasRequestTask task = new NasRequestTask(this, currentRequest, userName);
        task.execute(new String[] {});
    }

    public void createFile(String path, String sharename, String userName) {
        currentRequest = NasRequestType.CREATE;
        NasRequestTask task = new NasRequestTask(this, path, sharename, currentRequest, userName);
        task.execute(new String[] {});
    }

    public void renameItem(String sharename,String txtpath,String oldpath,String newpath, String userName) {
        currentRequest = NasRequestType.RENAME;
        // Only the exact string text renames the item as a file; any other value renames it as a
        // folder.
        if(txtpath.equals("text"))
        {
            NasRequestTask task = new NasRequestTask(this, sharename, oldpath, newpath, "file",currentRequest, userName);
            task.execute(new String[] {});
        }
        else
        {
            NasRequestTask task = new NasRequestTask(this, sharename, oldpath, newpath,"folder", currentRequest, userName);
            task.execute(new String[] {});
        }
    }

    // Items are sent in batches of 30 per request.
    public void deleteItems(ArrayList itemlist, String userName) {
        currentRequest = NasRequestType.DELETE;
        int batchEnd = 30;
        int from_index = 0;
        // An empty list leaves totalBatches at 0 and starts no task, so notifyResult is never
        // reached for it.
        resetState();
        pendingPaths.addAll(itemlist);
        totalBatches = batchCount(itemlist.size());
        // Trace for 65 items: 30 < 65, so the first pass sends indices 0 to 29; the second sends
        // 30 to 59; the third, with batchEnd 90, sends 60 to 64. Exactly 30 items give a single
        // batch, because 30 is not below 30.
        while (from_index < itemlist.size()) {
            int to_index;
            String[] query;
            if (batchEnd < itemlist.size()) {
                to_index = batchEnd;
                query = new String[to_index - from_index];
            } else {
                to_index = itemlist.size();
                query = new String[to_index - from_index];
            }
            int itemIndex = from_index;
            for(int l = 0; l < (to_index-from_index); ++l)
            {
                // Items of type text are sent as files=path, and every other type as folders=path.
                if(((FileItem2)itemlist.get(itemIndex)).getType().equals("text"))
                {
                    query[l] = "files="+((FileItem2)itemlist.get(itemIndex)).getPath();
                }
                else
                {
                    query[l] = "folders="+((FileItem2)itemlist.get(itemIndex)).getPath();
                }
                ++itemIndex;
            }
            // Every batch carries the share name of the list's first item. The tasks run
            // independently, and completion is counted in NasRequestTask.handleResponse.
            NasRequestTask task = new NasRequestTask(this, ((FileItem2) itemlist.get(0)).getShareName(), query,currentRequest, userName);
            task.execute(new String[] {});
            from_index = to_index;
            batchEnd = to_index + 30;
        }
    }


    /**
     * Uses the same batching as deleteItems, but entries are src_files or src_folders, and each
     * task also carries the destination path, the action mv and the destination share.
     */
    public void moveItems(ArrayList itemlist, String newsharename, String newsharepath, String userName) {
        currentRequest = NasRequestType.MOVE;
        int batchEnd = 30;
        int from_index = 0;
        resetState();
        pendingPaths.addAll(itemlist);
        totalBatches = batchCount(itemlist.size());
        while (from_index < itemlist.size()) {
            int to_index;
            String[] query;
            if (batchEnd < itemlist.size()) {
                to_index = batchEnd;
                query = new String[to_index - from_index];
            } else {
                to_index = itemlist.size();
                query = new String[to_index - from_index];
            }
            int itemIndex = from_index;
            for(int l = 0; l < (to_index-from_index); ++l)
            {
                if(((FileItem2)itemlist.get(itemIndex)).getType().equals("text"))
                {
                    query[l] = "src_files="+((FileItem2)itemlist.get(itemIndex)).getPath();
                }
                else
                {
                    query[l] = "src_folders="+((FileItem2)itemlist.get(itemIndex)).getPath();
                }
                ++itemIndex;
            }
            NasRequestTask task = new NasRequestTask(this, ((FileItem2) itemlist.get(0)).getShareName(), query, newsharepath, "mv", newsharename, currentRequest, userName);
            task.execute(new String[] {});
            from_index = to_index;
            batchEnd = to_index + 30;
        }
    }

    /**
     * Compares by name only. For each target it scans fileList and stops at the first equal name
     * by pushing j past the end. A matched target adds its name to existingPaths and itself to
     * existingItems; an unmatched one goes to missingItems.
     */
    public void splitExisting(ArrayList fileList, ArrayList targetList) {
        clearLists();
        boolean bFile = false;
        for (int i = 0; i < targetList.size(); ++i) {
            for (int j = 0; j < fileList.size(); ++j) {
                if (((FileItem2) targetList.get(i)).getName().equals(
                        ((FileItem2) fileList.get(j)).getName())) {
                    bFile = true;
                    j = fileList.size();
                }
                else bFile = false;
            }
            if (bFile) {
                existingPaths.add(((FileItem2) targetList.get(i)).getName());
                existingItems.add(targetList.get(i));
            } else {
                missingItems.add(targetList.get(i));
            }
        }
    }

    /**
     * True when the last splitExisting found at least one name match.
     */
    public boolean hasExisting() {
        boolean bExisting = false;
        if (existingItems.size() > 0)
            bExisting = true;
        return bExisting;
    }

    public ArrayList getMissingItems() {
        return missingItems;
    }

    /**
     * The constructor used here stores step as the share name and checkpath as the path; the
     * browse reply then becomes resultMessage unchanged.
     */
    public void checkFile(String step,String checkpath, String userName) {
        currentRequest = NasRequestType.CHECK;
        NasRequestTask task = new NasRequestTask(this, currentRequest,step, checkpath, userName);
        task.execute(new String[] {});
    }

    /**
     * Matches moveItems, except that currentRequest is COPY and the action sent is cp.
     */
    public void copyItems(ArrayList itemlist, String newsharename, String newsharepath, String userName) {
        currentRequest = NasRequestType.COPY;
        int batchEnd = 30;
        int from_index = 0;
        resetState();
        pendingPaths.addAll(itemlist);
        totalBatches = batchCount(itemlist.size());
        while (from_index < itemlist.size()) {
            int to_index;
            String[] query;
            if (batchEnd < itemlist.size()) {
                to_index = batchEnd;
                query = new String[to_index - from_index];
            } else {
                to_index = itemlist.size();
                query = new String[to_index - from_index];
            }
            int itemIndex = from_index;
            for(int l = 0; l < (to_index-from_index); ++l)
            {
                if(((FileItem2)itemlist.get(itemIndex)).getType().equals("text"))
                {
                    query[l] = "src_files="+((FileItem2)itemlist.get(itemIndex)).getPath();
                }
                else
                {
                    query[l] = "src_folders="+((FileItem2)itemlist.get(itemIndex)).getPath();
                }
                ++itemIndex;
            }
            NasRequestTask task = new NasRequestTask(this, ((FileItem2) itemlist.get(0)).getShareName(), query, newsharepath, "cp", newsharename, currentRequest, userName);
            task.execute(new String[] {});
            from_index = to_index;
            batchEnd = to_index + 30;
        }
    }

    /**
     * Returns existingPaths, the matched names as strings, not the FileItem2 objects held in
     * existingItems.
     */
    public ArrayList getExistingItems(){
        return existingPaths;
    }
}
