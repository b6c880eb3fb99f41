/*
 * Validates a typed folder name and starts the task that creates it under the current browse path,
 * reopening the dialog when the name is rejected.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welvozo.util.AppSession;
import com.welvozo.util.DeviceUtils;
import com.zyxel.zCloud.R;

class CreateFolderConfirmListener implements DialogInterface.OnClickListener{

    final SelectToFolderActivity activity;
    final EditText nameInput;

    CreateFolderConfirmListener(SelectToFolderActivity activity, EditText nameInput){
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.folderTitle = nameInput.getText().toString();
        //remove whitespace
        activity.folderTitle = activity.folderTitle.trim();
        if(activity.util.isInvalidFileName(activity.folderTitle)){
            activity.showToast(activity.getString(R.string.naming_error));
            // Reopens the dialog so the user can type the name again.
            activity.showCreateFolderDialog();
        }else{
            String title = activity.folderTitle;
            // For example, path "/photos" and name "trip" give "/photos/trip".
            activity.folderPath = SelectToFolderActivity.browseState.path + "/" + title;
            int firmwareVersionCode = Integer.parseInt(GlobalStateApplication.getFirmwareVersionCode());
            boolean is800 = DeviceUtils.isDeviceSupported(AppSession.getInstance().getDeviceToken());
            // A firmware code above 50632 on a device where is800 is false uses CreateFolderTask.
            // A code of 50632, or is800 true, uses SaveSelectedFolderTask. Both tasks read
            // folderPath and folderTitle from the activity, so these are set first.
            if(firmwareVersionCode > 50632 && !is800){
                new CreateFolderTask(activity,
                        AppSession.getInstance().getUserName()).executeOnExecutor(SelectToFolderActivity.executor, new String[0]);
            }else{
                new SaveSelectedFolderTask(activity).executeOnExecutor(SelectToFolderActivity.executor, new String[0]);
            }
        }
    }
}
