/*
 * Confirms removal of a remembered NAS. It deletes the device through the host activity, removes
 * it from the persistent store and from the host's in-memory list, and redraws the list. It then
 * clears that device's download, upload and instant-upload queues by its id.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

import com.welvozo.util.RememberedNasStore;

class RememberedNasDeleteListener implements DialogInterface.OnClickListener {
    final DeleteConfirmDialogFragment owner;

    RememberedNasDeleteListener(DeleteConfirmDialogFragment deletedialogfragment) {
        owner = deletedialogfragment;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        owner.host.deleteNas( owner.device);
        RememberedNasStore.removeNas(owner.getActivity(),  owner.device);
        // indexOf returns -1 for a device not in the list, and remove(-1) throws
        // IndexOutOfBoundsException, so the device must still be in savedNasList.
        owner.host.savedNasList.remove( owner.host.savedNasList.indexOf( owner.device ));
        owner.host.refreshList();
        GlobalStateApplication.clearQueueForDevice( owner.owner,  owner.device.getId());
        GlobalStateApplication.clearUploadQueueForDevice( owner.owner,  owner.device.getId());
        GlobalStateApplication.clearInstantUploadQueueForDevice( owner.owner,  owner.device.getId());
    }
}
