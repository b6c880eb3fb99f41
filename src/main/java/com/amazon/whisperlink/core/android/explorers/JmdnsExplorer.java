package com.amazon.whisperlink.core.android.explorers;

import android.content.Context;

import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.ServiceUpdate;
import com.amazon.whisperlink.service.Registrar$Iface;

/**
 * The mDNS explorer: finds and announces services on the Wi-Fi or Ethernet LAN through its
 * JmdnsManager.
 */
public class JmdnsExplorer implements Explorer {
    private final JmdnsManager manager;
    private DescriptionProvider provider;
    private Registrar$Iface registrar;

    public JmdnsExplorer(Context context) {
        this.manager = new JmdnsManager(context, this);
    }

    public synchronized void start(DescriptionProvider provider, Registrar$Iface registrar, ServiceUpdate serviceUpdate) {
        this.provider = provider;
        this.registrar = registrar;
        this.manager.start(provider, registrar);
    }

    @Override
    public synchronized void stop(boolean force) {
        this.provider = null;
        this.manager.stop();
    }

    public void search(boolean useAccountHint) {
        this.manager.search(useAccountHint);
    }

    /** Restarts on the network that came up, once started. */
    @Override
    public synchronized void onNetworkConnected(String network) {
        if (this.provider != null) {
            this.manager.start(this.provider, this.registrar);
        }
    }

    @Override
    public void onNetworkDisconnected(String network) {
        this.manager.stop();
    }
}
