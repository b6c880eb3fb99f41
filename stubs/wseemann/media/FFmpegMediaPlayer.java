// Stand-in for FFmpegMediaPlayer (not served by any registry): the members the app calls, handed on
// to android.media.MediaPlayer; the listeners get this player back.
package wseemann.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class FFmpegMediaPlayer
{
	public interface OnCompletionListener
	{
		void onCompletion(FFmpegMediaPlayer mp);
	}

	public interface OnPreparedListener
	{
		void onPrepared(FFmpegMediaPlayer mp);
	}

	public interface OnErrorListener
	{
		boolean onError(FFmpegMediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener
	{
		void onBufferingUpdate(FFmpegMediaPlayer mp, int percent);
	}

	/**
	 * Decoding and playback come from the platform's android.media.MediaPlayer, not FFmpeg's
	 * native code as in the real library, so only formats and sources the platform player handles
	 * will play.
	 */
	private final MediaPlayer player = new MediaPlayer();

	public void setDataSource(Context context, Uri uri) throws IOException
	{
		player.setDataSource(context, uri);
	}

	public void setAudioStreamType(int streamType)
	{
		player.setAudioStreamType(streamType);
	}

	public void setWakeMode(Context context, int mode)
	{
		player.setWakeMode(context, mode);
	}

	public void setAudioSessionId(int sessionId)
	{
		player.setAudioSessionId(sessionId);
	}

	public void prepareAsync()
	{
		player.prepareAsync();
	}

	public void start()
	{
		player.start();
	}

	public void pause()
	{
		player.pause();
	}

	public void stop()
	{
		player.stop();
	}

	public void reset()
	{
		player.reset();
	}

	public void release()
	{
		player.release();
	}

	public void seekTo(int msec)
	{
		player.seekTo(msec);
	}

	public boolean isPlaying()
	{
		return player.isPlaying();
	}

	public int getDuration()
	{
		return player.getDuration();
	}

	public int getCurrentPosition()
	{
		return player.getCurrentPosition();
	}

	public void setOnCompletionListener(final OnCompletionListener listener)
	{
		player.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				listener.onCompletion(FFmpegMediaPlayer.this);
			}
		});
	}

	public void setOnPreparedListener(final OnPreparedListener listener)
	{
		player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				listener.onPrepared(FFmpegMediaPlayer.this);
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener listener)
	{
		player.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener()
		{
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				return listener.onError(FFmpegMediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener)
	{
		player.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener()
		{
			public void onBufferingUpdate(MediaPlayer mp, int percent)
			{
				listener.onBufferingUpdate(FFmpegMediaPlayer.this, percent);
			}
		});
	}
}
