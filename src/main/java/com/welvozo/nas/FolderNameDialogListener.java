/*
 * Reads the folder name typed into the create-folder dialog and rejects an invalid name by
 * reopening the dialog. Otherwise it starts the matching folder-creation task on the activity's
 * executor, chosen by firmware version and device model.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welvozo.util.AppSession;
import com.welvozo.util.DeviceUtils;
import com.zyxel.zCloud.R;

/**
 * AlertDialog click listener
 */
class FolderNameDialogListener implements DialogInterface.OnClickListener {

    final UploadActivity activity;
    final EditText nameText;

    FolderNameDialogListener(UploadActivity fragment, EditText editText) {

        activity = fragment;
        nameText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.tempName = nameText.getText().toString();
        // Trimmed before validation, so leading or trailing spaces never reach the check or the
        // path.
        activity.tempName = activity.tempName.trim();

        if (activity.util.isInvalidFileName(activity.tempName)) {
            activity.showToast(activity.getString(R.string.naming_error));
            // Re-showing the dialog lets the user retry after the naming-error toast.
            activity.showCreateFolderDialog();

        } else {

            // Builds the new folder path from the current folder; for example "/Photos" and "Trip"
            // give "/Photos/Trip".
            activity.tempPath = activity.currentName + "/" + activity.tempName;

            // newer firmware creates the folder on behalf of the user
            int _nas_ver = Integer.parseInt(GlobalStateApplication.getFirmwareVersion());
            boolean _isSecureNas = DeviceUtils.isSecureNas(AppSession.getInstance().getDeviceModel());
            // Integer.parseInt throws NumberFormatException if the firmware string is not a plain
            // integer. Only versions above 50632 on non-secure models take the per-user path.
            if (_nas_ver > 50632 && !_isSecureNas) {
                CreateFolderAsUserTask task = new CreateFolderAsUserTask(activity, AppSession.getInstance().getUsername());
                task.executeOnExecutor(UploadActivity.executor);
            } else {
                CreateFolderTask3 task = new CreateFolderTask3(activity);
                task.executeOnExecutor(UploadActivity.executor);
            }
        }
    }
}
