/*
 * On confirm, moves subPath to newPath, then starts FileListLoadTask on the shared executor. The
 * task gets rootFolder, the new subPath and the session username, in the order it reads them.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

import com.welvozo.util.AppSession;

class OpenFolderDialogListener implements DialogInterface.OnClickListener {
    final UploadMediaActivity activity;

    OpenFolderDialogListener(UploadMediaActivity uploadMediaActivity) {
        this.activity = uploadMediaActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.subPath = this.activity.newPath;
        new FileListLoadTask(this.activity).executeOnExecutor(
                UploadMediaActivity.executor,
                new String[]{this.activity.rootFolder,
                        this.activity.subPath,
                        AppSession.getInstance().getUsername()});
    }
}
