/*
 * Turns instant upload off from a dialog button. It records the latest upload item id against each
 * comma-separated source folder, saves the settings, clears finished upload states and broadcasts
 * a settings change.
 */
package com.welvozo.nas;

import android.content.DialogInterface;
import android.view.View;

import com.welvozo.util.AppSession;

class ApplyFolderSharesListener implements DialogInterface.OnClickListener {

    final InstantUploadSettingsFragment fragment;

    ApplyFolderSharesListener(InstantUploadSettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //取消即時備份動作
        fragment.instantUploadEnabled = false;

        //隱藏設定選項
        fragment.setInstantUploadViewsVisibility(View.GONE);

        //取得本帳號中歷史記錄最後的Id
        fragment.loadLastUploadItem();

        // Runs after loadLastUploadItem, whose id the loop writes. For example, "DCIM,Pictures"
        // gives two updates, and an empty fromFolder still splits into one empty entry and gives
        // one update.
        String[] _fromFolder = fragment.fromFolder.split(",");
        for(int i = 0; i < _fromFolder.length; ++i) {
            //修改資料庫中的設定
            fragment.updateLocalFolder(AppSession.getInstance().getUserId(), fragment.shareName, fragment.sharePath,
                    _fromFolder[i], fragment.lastUploadItemId);
        }
        fragment.updateSettingsRecord(AppSession.getInstance().getUserId());

        //刪除所有執行中的狀態
        fragment.mediaUploader.removeAllFinished();

        fragment.broadcastAction("com.welvozo.nas.settings.change");
    }
}
