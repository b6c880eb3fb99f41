/*
 * Runs one file-operation request for FileActionManager. doInBackground builds the endpoint and
 * query for requestType from the owner's client and posts them. onPostExecute feeds the reply back
 * into the owner on the UI thread. Each constructor fills only the fields its request type reads.
 * Delete, move and copy replies update the owner's batch counters, and only the last batch
 * triggers notifyResult; the other types notify at once. An empty reply is ignored for every type.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;

class NasRequestTask extends AsyncTask {
    final FileActionManager owner;
    NasRequestType requestType;

    String endpoint;
    String params;

    /**
     * Captured from AppSession when the task object is created, so a later session change does not
     * reach a task that has already been built.
     */
    String sessionKey = AppSession.getInstance().getUrl();
    String token = AppSession.getInstance().getToken();
    String userName;
    String shareName;
    String path;
    String oldPath;
    String newPath;
    String targetType;
    String[] paths;
    String action;
    String dstShareName;

    /**
     * Used by queryStatus; only userName is set.
     */
    public NasRequestTask(FileActionManager owner,
                          NasRequestType requestType, String userName) {
        this.owner = owner;
        this.requestType = requestType;
        this.userName = userName;
    }

    /**
     * Used by checkFile; the first string is stored as shareName and the second as path.
     */
    public NasRequestTask(FileActionManager owner,
                          NasRequestType requestType, String path, String shareName, String userName) {
        this.owner = owner;
        this.requestType = requestType;
        this.shareName = path;
        this.path = shareName;
        this.userName = userName;
    }

    public NasRequestTask(FileActionManager op,
                          String sharename, String path,  NasRequestType requestType, String userName) {
        owner = op;
        shareName = sharename;
        this.path = path;
        this.requestType = requestType;
        this.userName = userName;
    }

    /**
     * Used for RENAME; tt is file or folder, as chosen by renameItem.
     */
    public NasRequestTask(FileActionManager op,
                            String sharename, String oldpath, String newpath, String tt,  NasRequestType requestType, String userName) {
        owner = op;
        shareName = sharename;
        oldPath = oldpath;
        newPath = newpath;
        targetType = tt;
        this.requestType = requestType;
        this.userName = userName;
    }

    /**
     * Used once per delete batch; paths holds the files= and folders= entries built by
     * FileActionManager.
     */
    public NasRequestTask(FileActionManager op,
                            String sharename, String[] paths,  NasRequestType requestType, String userName) {
        owner = op;
        shareName = sharename;
        this.paths = paths;
        this.requestType = requestType;
        this.userName = userName;
    }

    /**
     * Used once per move or copy batch; ac is the action value, mv or cp.
     */
    public NasRequestTask(FileActionManager op,
                             String sharename, String[] paths, String newpath, String ac, String dstsharename, NasRequestType requestType, String userName) {
        owner = op;
        shareName = sharename;
        this.paths = paths;
        newPath = newpath;
        action = ac;
        dstShareName = dstsharename;
        this.requestType = requestType;
        this.userName = userName;
    }

    /**
     * Runs on the background thread. Most types send the user name both as userName and as whoami,
     * while STATUS and CHECK send only whoami.
     */
    protected String doRequest(String... video_ids) {
        String ret = "";
        switch (requestType) {
            case STATUS:
                endpoint = owner.client.getMvcpStatusUrl();
                params = UrlUtils.joinQuery("whoami=" + userName);
                ret = owner.client.postFileRequest(sessionKey, token, endpoint, params);
                break;
            case DELETE:
                endpoint = owner.client.getDeleteUrl();
                params = UrlUtils.joinQueryPrepended(paths, "sharename=" + shareName, "userName=" + userName, "whoami=" + userName);
                ret = owner.client.postFileRequest(sessionKey, token, endpoint, params);
                break;
            case MOVE:
                endpoint = owner.client.getMoveCopyUrl();
                // Move and copy send the same fields; only the action value passed in differs.
                params = UrlUtils.joinQueryPrepended(paths, "action=" + action, "dst_path=" + newPath, "dst_sharename=" + dstShareName, "src_sharename=" + shareName, "userName=" + userName, "whoami=" + userName);
                ret = owner.client.postFileRequest(sessionKey, token, endpoint, params);
                break;
            case COPY:
                endpoint = owner.client.getMoveCopyUrl();
                params = UrlUtils.joinQueryPrepended(paths, "action=" + action, "dst_path=" + newPath, "dst_sharename=" + dstShareName, "src_sharename=" + shareName, "userName=" + userName, "whoami=" + userName);
                ret = owner.client.postFileRequest(sessionKey, token, endpoint, params);
                break;
            case CHECK:
                endpoint = owner.client.getBrowseUrl();
                params = UrlUtils.joinQuery("share=" + shareName, "path=" + path, "view=grid","whoami=" + userName);
                ret = owner.client.postFileRequest(
                        sessionKey, token, endpoint, params);
                break;
            case CREATE:
                endpoint = owner.client.getCreateFolderUrl();
                params = UrlUtils.joinQuery("path=" + path, "share=" + shareName, "userName=" + userName, "whoami=" + userName);
                ret = owner.client.postFileRequest(
                        sessionKey, token, endpoint, params);
                break;
            case RENAME:
                endpoint = owner.client.getRenameUrl();
                params = UrlUtils.joinQuery("new_path=" + newPath, "old_path=" + oldPath, "share=" + shareName, "target_type=" + targetType, "userName=" + userName, "whoami=" + userName);
                ret = owner.client.postFileRequest(
                        sessionKey, token, endpoint, params);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Runs on the UI thread once the request has returned.
     */
    protected void handleResponse(String ret) {
        if (!ret.equals("")) {
            switch (requestType) {
                case DELETE:
                case MOVE:
                case COPY:
                    // resultStatus takes the name of the static currentRequest, which is the most
                    // recently started operation, rather than this task's requestType.
                    owner.resultStatus = FileActionManager.currentRequest.name();
                    owner.recordResult(ret);
                    // Batches can finish in any order. With 3 batches, for example, the first two
                    // replies only record results and count up to 1 and 2, and the third reaches 3
                    // and notifies.
                    owner.completedBatches++;
                    if (owner.completedBatches == owner.totalBatches) {
                        // If any batch reported an error, resultMessage is not set here.
                        if (!owner.hasError) {
                            owner.resultMessage = "OK";
                        }
                        owner.notifyResult();
                    }
                    break;
                case STATUS:
                    owner.resultStatus = FileActionManager.currentRequest.name();
                    owner.resultMessage = owner.parseStatusMessage(ret);
                    owner.notifyResult();
                    break;
                case CHECK:
                    owner.resultStatus = FileActionManager.currentRequest.name();
                    // CHECK passes the whole raw reply on as the message.
                    owner.resultMessage = ret;
                    owner.notifyResult();
                    break;
                case CREATE:
                case RENAME:
                    owner.resultStatus = FileActionManager.currentRequest.name();
                    owner.resultMessage = owner.parseErrorMessage(ret);
                    owner.notifyResult();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The execute arguments are ignored; every input comes from the constructor.
     */
    protected Object doInBackground(Object[] result) {
        return doRequest();
    }

    protected void onPostExecute(Object result) {
        handleResponse((String) result);
    }
}
