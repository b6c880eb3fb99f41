/*
 * Runs one file-operation request for a FileOperations owner, like NasRequestTask but with no user
 * name. doInBackground picks the endpoint and parameters from requestHelper by operation, then
 * posts them with the session URL and token. onPostExecute applies the reply to the owner. Delete,
 * move and copy replies advance the owner's pageIndex, and only the reply that brings it to
 * pageTotal calls notifyHandler. The other types notify at once, and an empty reply changes
 * nothing.
 */
package com.welvozo.nas;

import android.os.AsyncTask;

import com.welvozo.util.AppSession;
import com.welvozo.util.UrlUtils;

class NasOpTask extends AsyncTask {
    final FileOperations owner;
    NasOpType operation;

    String endpoint;
    String params;

    /**
     * Read from AppSession when the task object is built, not when it runs.
     */
    String sessionKey = AppSession.getInstance().getUrl();
    String token = AppSession.getInstance().getToken();

    String shareName;
    String path;
    String oldPath;
    String newPath;
    String targetType;
    String[] paths;
    String action;
    String dstShareName;

    public NasOpTask(FileOperations owner,
                         NasOpType ot) {
        this.owner = owner;
        operation = ot;
    }

    /**
     * This and the next constructor both store sharename and path; they differ only in argument
     * order.
     */
    public NasOpTask(FileOperations owner,
                         NasOpType ot, String sharename, String path) {
        this.owner = owner;
        operation = ot;
        shareName = sharename;
        this.path = path;
    }

    public NasOpTask(FileOperations op,
            String sharename, String path, NasOpType ot) {
        owner = op;
        shareName = sharename;
        this.path = path;
        operation = ot;
    }

    /**
     * For RENAME; tt is sent as target_type.
     */
    public NasOpTask(FileOperations op,
            String sharename, String oldpath, String newpath, String tt, NasOpType ot) {
        owner = op;
        shareName = sharename;
        oldPath = oldpath;
        newPath = newpath;
        targetType = tt;
        operation = ot;
    }

    /**
     * For DELETE; paths holds the batch's prebuilt entries.
     */
    public NasOpTask(FileOperations op,
            String sharename, String[] paths, NasOpType ot) {
        owner = op;
        shareName = sharename;
        this.paths = paths;
        operation = ot;
    }

    public NasOpTask(FileOperations op,
                     String sharename, String[] paths, String newpath, String ac, String dstsharename, NasOpType ot) {
        owner = op;
        shareName = sharename;
        this.paths = paths;
        newPath = newpath;
        action = ac;
        dstShareName = dstsharename;
        operation = ot;
    }


    /**
     * STATUS posts an empty parameter string. An operation without a case posts nothing and
     * returns an empty string, which handleResponse ignores.
     */
    protected String doRequest(String... video_ids) {
        String ret = "";
        switch (operation) {
            case STATUS:
                endpoint = owner.requestHelper.getMvcpStatusUrl();
                params = "";
                ret = owner.requestHelper.postFileRequest(sessionKey, token, endpoint, params);
            break;
            case DELETE:
                endpoint = owner.requestHelper.getDeleteUrl();
                params = UrlUtils.joinQueryPrepended(paths, "sharename=" + shareName);
                ret = owner.requestHelper.postFileRequest(sessionKey, token, endpoint, params);
            break;
            case MOVE:
                endpoint = owner.requestHelper.getMoveCopyUrl();
                // Move and copy build identical parameters; only the action value passed in
                // differs.
                params = UrlUtils.joinQueryPrepended(paths, "action=" + action, "dst_path=" + newPath, "dst_sharename=" + dstShareName, "src_sharename=" + shareName);
                ret = owner.requestHelper.postFileRequest(sessionKey, token, endpoint, params);
            break;
            case COPY:
                endpoint = owner.requestHelper.getMoveCopyUrl();
                params = UrlUtils.joinQueryPrepended(paths, "action=" + action, "dst_path=" + newPath, "dst_sharename=" + dstShareName, "src_sharename=" + shareName);
                ret = owner.requestHelper.postFileRequest(sessionKey, token, endpoint, params);
            break;
            case CHECK:
                endpoint = owner.requestHelper.getBrowseUrl();
                params = UrlUtils.joinQuery("share=" + shareName, "path=" + path, "view=grid");
                ret = owner.requestHelper.postFileRequest(
                        sessionKey, token, endpoint, params);
            break;
            case CREATE:
                endpoint = owner.requestHelper.getCreateFolderUrl();
                params = UrlUtils.joinQuery("path=" + path, "share=" + shareName);
                ret = owner.requestHelper.postFileRequest(
                        sessionKey, token, endpoint, params);
            break;
            case RENAME:
                endpoint = owner.requestHelper.getRenameUrl();
                params = UrlUtils.joinQuery("new_path="+newPath, "old_path="+oldPath, "share="+shareName, "target_type="+targetType);
                ret = owner.requestHelper.postFileRequest(
                        sessionKey, token, endpoint,  params);
                break;
            default:
                break;
        }
        return ret;
    }

    protected void handleResponse(String ret) {
        if (!ret.equals("")) {
            switch (operation) {
                case DELETE:
                case MOVE:
                case COPY:
                    // resultTitle takes the name of the static FileOperations.operation, not this
                    // task's own operation.
                    owner.resultTitle = FileOperations.operation.name();
                    // parseBatchResults receives the batch size as paths.length. With pageTotal 2,
                    // for example, the first reply only counts and the second one notifies.
                    owner.parseBatchResults(ret, paths.length);
                    owner.pageIndex++;
                    if (owner.pageIndex == owner.pageTotal) {
                        // Sets lastError to OK only when hasErrors is false; otherwise this code
                        // leaves it untouched.
                        if (!owner.hasErrors) {
                            owner.lastError = "OK";
                        }
                        owner.notifyHandler();
                    }
                break;
                case STATUS:
                    owner.resultTitle = FileOperations.operation.name();
                    owner.lastError = owner.parseStatus(ret);
                    owner.notifyHandler();
                break;
                case CHECK:
                    owner.resultTitle = FileOperations.operation.name();
                    // CHECK passes the whole raw reply on unchanged.
                    owner.lastError = ret;
                    owner.notifyHandler();
                break;
                case CREATE:
                case RENAME:
                    owner.resultTitle = FileOperations.operation.name();
                    owner.lastError = owner.parseErrorMessage(ret);
                    owner.notifyHandler();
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
