/*
 * Holds the icon, hostname, IP and delete views of one NAS list row.
 */
package com.welvozo.nas;

import android.widget.ImageView;
import android.widget.TextView;

class NasItemViewHolder {

    ImageView deleteView;
    ImageView iconView;
    TextView hostnameView;
    TextView ipView;

}
