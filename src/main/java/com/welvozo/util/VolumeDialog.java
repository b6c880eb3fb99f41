/*
 * Shows a volume slider in an AlertDialog, sized to the music stream's maximum, and wires helpers
 * that share its package-private fields. The seek and key listeners broadcast volume changes and
 * reset idleTicks, a Timer runs DismissTask every second to cancel the alert once input stops, and
 * the cancel listener stops that timer.
 */
package com.welvozo.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.zyxel.zCloud.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InflateParams")
public class VolumeDialog extends Dialog {

    public static String ACTION_VOLUME_CHANGED = "com.welvozo.nas.volumechanged";
    public static String ACTION_VOLUME_UP = "com.welvozo.nas.volumeup";
    public static String ACTION_VOLUME_DOWN = "com.welvozo.nas.volumedown";
    private View dialogView;
    SeekBar volumeSeekBar;
    AlertDialog alertDialog;
    private Context context;

    Timer timer;
    /**
     * Created with the field so the timer below can schedule it; idleTicks starts at 0 and counts
     * timer runs since the last volume input.
     */
    TimerTask dismissTask = new DismissTask(this);
    int idleTicks;

    public VolumeDialog(Context context) {
        super(context);
        this.context = context;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.volume_dialog, null);
        builder.setView(dialogView);
        volumeSeekBar = (SeekBar) dialogView.findViewById(R.id.volume_seek_bar);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
        try {
            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception ex) {
            System.out.println("ex:" + ex);
            // If showing fails, returns before the timer and the cancel and key listeners are set
            // up, so no auto-dismiss ever runs.
            return;
        }

        if (timer == null) {
            timer = new Timer();
            // The first run happens at once, then one every 1000 ms. After an input resets
            // idleTicks, the run that finds it at 3 cancels the alert, three to four seconds
            // later.
            timer.schedule(dismissTask, 0, 1000);
            alertDialog.setOnCancelListener(new VolumeCancelListener(this));
            alertDialog.setOnKeyListener(new VolumeKeyListener(this, audioManager));
        }
    }

    final void sendVolumeBroadcast(String action, int volume) {
        Intent intent = new Intent(action);
        intent.putExtra("curr_volume", volume);
        context.sendBroadcast(intent);
    }
}
