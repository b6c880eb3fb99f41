/*
 * Removes a remembered NAS the same way as RememberedNasDeleteListener: through the host, the
 * persistent store and savedNasList, then refreshes the list. Instead of clearing transfer queues,
 * it broadcasts a remembered-NAS logout action.
 */
package com.welvozo.nas;

import android.content.DialogInterface;

import com.welvozo.util.RememberedNasStore;

class RememberedNasLogoutListener implements DialogInterface.OnClickListener {
    final DeleteConfirmDialogFragment owner;

    RememberedNasLogoutListener(DeleteConfirmDialogFragment deletedialogfragment) {
        owner = deletedialogfragment;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        owner.host.deleteNas( owner.device );
        RememberedNasStore.removeNas(owner.getActivity(),  owner.device);
        // The device must still be in savedNasList; otherwise indexOf gives -1 and remove throws.
        owner.host.savedNasList.remove( owner.host.savedNasList.indexOf( owner.device ));
        owner.host.refreshList();
        GlobalStateApplication.sendBroadcastAction("com.welvozo.nas.rememberedNas.logout");
    }
}
