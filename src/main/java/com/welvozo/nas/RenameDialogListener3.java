/*
 * Reads a folder name from the dialog's text field and trims it. An invalid name is reported with
 * a toast and the create-folder dialog opens again. Otherwise the name becomes newPath, and a
 * create-folder task chosen by system version and device model is started.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welvozo.util.AppSession;
import com.welvozo.util.DeviceUtils;
import com.zyxel.zCloud.R;

class RenameDialogListener3 implements DialogInterface.OnClickListener {
    final UploadMediaActivity activity;
    final EditText input;

    RenameDialogListener3(UploadMediaActivity activity, EditText inputDialog) {
        this.activity = activity;
        this.input = inputDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.newName = this.input.getText().toString();
        this.activity.newName = this.activity.newName.trim();
        if (this.activity.fileHelper.isInvalidFileName(this.activity.newName)) {
            this.activity.showToast(this.activity.getString(R.string.naming_error));
            this.activity.showCreateFolderDialog();
        } else {
            // Example: subPath "/docs" and name "new" give "/docs/new"; an empty subPath gives
            // "/new".
            this.activity.newPath = this.activity.subPath + "/" + this.activity.newName;
            String systemVersion = GlobalStateApplication.getSystemVersion();
            // Integer.parseInt throws NumberFormatException if the system version is not a plain
            // integer.
            int iVersion = Integer.parseInt(systemVersion);
            String domain = AppSession.getInstance().getDeviceName();
            boolean isLegacyModel = DeviceUtils.isLegacyModel(domain);
            // version 50632
            if (iVersion > 50632 && !isLegacyModel) {
                new UploadCreateFolderTask(this.activity, AppSession.getInstance().getUsername()).
                        executeOnExecutor(UploadMediaActivity.executor, new String[0]);
            } else {
                new CreateNamedFolderTask(this.activity).
                        executeOnExecutor(UploadMediaActivity.executor, new String[0]);
            }
        }
    }
}
