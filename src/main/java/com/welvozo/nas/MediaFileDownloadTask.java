/*
 * Downloads a media file to local storage on a background thread, then hands it to a player.
 * doInBackground opens an HTTP or HTTPS connection, builds a file name from the caller's prefix
 * and the URL's extension, and streams the body into the target directory. onPostExecute then runs
 * on the main thread. It either loads the file into the current player when autoPlay is "yes" or
 * builds a new next-track player for it. The MediaPlayer path is chosen when MusicService.started
 * is set, the FFmpeg path otherwise. On failure the file is deleted and the service moves on.
 */
package com.welvozo.nas;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.welvozo.util.DownloadState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

class MediaFileDownloadTask extends AsyncTask<String, String, String> {
    final MultiPlayer multiPlayer;
    /**
     * Full path of the written file. It is set on the background thread and read in onPostExecute,
     * so it stays empty if the download fails before the file is opened.
     */
    String localPath = "";
    /**
     * Base name taken from params[2]; buildFileName trims it so that the name plus extension fits
     * in 252 characters.
     */
    String prefix = "";
    /**
     * Only the exact value "yes" plays the finished file at once; any other value prepares it as
     * the next track.
     */
    String autoPlay = "";

    MediaFileDownloadTask(MultiPlayer multiPlayer) {
        this.multiPlayer = multiPlayer;
    }

    /**
     * Keeps the whole extension and cuts the prefix. For example, a 260-character prefix with
     * ".flac" (5) keeps 247 prefix characters, giving 252 in total. An extension longer than 252
     * characters makes substring throw, and the download then reports FAILED.
     */
    private String buildFileName(String extension){
        String fileName = "";
        if (prefix.length() + extension.length() > 252){
            fileName = prefix.substring(0, 252 - extension.length()) + extension;
        }else {
            fileName = prefix + extension;
        }
        return fileName;
    }

    /**
     * params holds, in order, the URL, the target directory, the file-name prefix and the autoPlay
     * flag; fewer than four throws and yields FAILED. The result is a DownloadState name as a
     * string.
     */
    protected String downloadFile(String[] params) {
        int count;
        System.out.println("use downloadMediaFile function!!!");
        InputStream input = null;
        OutputStream output = null;
        try {
            String fileUrl = params[0];
            String filePath = params[1];
            prefix = params[2];
            autoPlay = params[3];

            URL url = new URL(fileUrl);

            HttpsURLConnection httpsCon = null;
            HttpURLConnection httpCon = null;
            long fileLength = 0;
            if (fileUrl.startsWith("https://")){
                //use https connect
                httpsCon = (HttpsURLConnection) url.openConnection();
                // Host name and certificate checks on this connection are handed to the accept-all
                // helpers in this package.
                httpsCon.setHostnameVerifier(new AcceptAllHostnameVerifier2(multiPlayer));
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, new TrustManager[]{new TrustAllCertsManager(this)}, null);
                httpsCon.setSSLSocketFactory(sc.getSocketFactory());
                // 10 s to connect and 60 s between reads; a timeout throws, and the task returns
                // FAILED.
                httpsCon.setConnectTimeout(10000);
                httpsCon.setReadTimeout(60000);
                httpsCon.setChunkedStreamingMode(0);
                httpsCon.connect();
            } else{
                //use http connect
                httpCon = (HttpURLConnection)url.openConnection();
                httpCon.setConnectTimeout(10000);
                httpCon.setReadTimeout(60000);
                httpCon.setChunkedStreamingMode(0);
                httpCon.connect();
            }

            Uri songUri = Uri.parse(fileUrl);
            // The extension comes from the last dot in the last path segment, dot included.
            // ".../song.mp3" gives ".mp3", and a segment with no dot gives "". A URL with no path
            // segment makes this null, and the task fails.
            String extension = songUri.getLastPathSegment();
            int pos = extension.lastIndexOf(".");
            extension = pos >= 0 ? extension.substring(pos) : "";

            String encodedName = buildFileName(extension);

            // getContentLength returns -1 when the length is unknown; the raw Content-Length
            // header is then parsed as a long.
            if (fileUrl.startsWith("https://")){
                fileLength = httpsCon.getContentLength();
                if (fileLength == -1 && httpsCon.getHeaderField("Content-Length") != null){
                    fileLength = Long.parseLong(httpsCon.getHeaderField("Content-Length"));
                }
            }else {
                fileLength = httpCon.getContentLength();
                if (fileLength == -1 && httpCon.getHeaderField("Content-Length") != null){
                    fileLength = Long.parseLong(httpCon.getHeaderField("Content-Length"));
                }
            }

            if (fileUrl.startsWith("https://")){
                input = httpsCon.getInputStream();
            }else {
                input = httpCon.getInputStream();
            }

            // Any existing file with the same name in the directory is overwritten.
            localPath = filePath + "/" + encodedName;
            output = new FileOutputStream(localPath);

            byte data[] = new byte[1024*1024];

            // Copies in 1 MiB chunks. Cancellation is checked only after each write, and a
            // cancelled copy still falls through to SUCCESS.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                if (isCancelled()){
                    break;
                }
            }
            File download = new File(localPath);
            // The false ownerOnly flag makes the file readable by all users, not only the owner.
            download.setReadable(true,false);
            output.flush();
            output.close();
            input.close();

        } catch (Exception e) {
            e.printStackTrace();
            return DownloadState.FAILED.name();
        } finally {
            // Runs on every path, including after the explicit closes above and after an
            // exception, and swallows any close failure.
            IoUtils.closeSilently(output);
            IoUtils.closeSilently(input);
        }
        return DownloadState.SUCCESS.name();
    }

    /**
     * Runs on the main thread with the state name returned by downloadFile.
     */
    protected void handleResult(String result){
        if (result.equals(DownloadState.SUCCESS.name())){
            if (autoPlay.equals("yes")){
                if (MusicService.started){
                    // The engine follows MusicService.started: MediaPlayer when set, FFmpeg
                    // otherwise.
                    multiPlayer.setDataSourceMedia(multiPlayer.mediaPlayer, localPath);
                }else {
                    try {
                        multiPlayer.setDataSourceFFmpeg(multiPlayer.ffmpegPlayer,localPath);
                    }catch (Error er){
                        System.out.println("got " + er + " when try to use current FFmpegPlayer's instance in onPostExecute function in MultiPlayer class.");
                    }
                }

                multiPlayer.currentUrl = localPath;
                // Repeat mode 2 turns on looping on mediaPlayer.
                if (WelvoZoService.repeatMode == 2){
                    multiPlayer.mediaPlayer.setLooping(true);
                }
            }else {
                if (MusicService.started){
                    // The new next player shares the current audio session and holds a partial
                    // wake lock, which keeps the CPU running during playback.
                    multiPlayer.nextMediaPlayer = new MediaPlayerCompletionWrapper();
                    multiPlayer.nextMediaPlayer.setWakeMode(multiPlayer.service, PowerManager.PARTIAL_WAKE_LOCK);
                    multiPlayer.nextMediaPlayer.setAudioSessionId(multiPlayer.getAudioSessionId());
                    multiPlayer.setNextDataSourceMedia(multiPlayer.nextMediaPlayer, localPath);
                }else {
                    try {
                        multiPlayer.nextFFmpegPlayer = new FFmpegCompletionWrapper();
                        multiPlayer.nextFFmpegPlayer.setWakeMode(multiPlayer.service, PowerManager.PARTIAL_WAKE_LOCK);
                        multiPlayer.nextFFmpegPlayer.setAudioSessionId(multiPlayer.getAudioSessionId());
                        multiPlayer.setNextDataSourceFFmpeg(multiPlayer.nextFFmpegPlayer, localPath);
                    }catch (Error er){
                        System.out.println("got " + er + "  when try to use current FFmpegPlayer's instance in onPostExecute function in MultiPlayer class.");
                    }catch (Exception e){
                        System.out.println("got " + e + "  when try to use current FFmpegPlayer's instance in onPostExecute function in MultiPlayer class.");
                    }
                }
            }
        } else if (result.equals(DownloadState.FAILED.name())){
            // localPath is a full path, so it is deleted as a file rather than through Context.deleteFile
            new File(localPath).delete();
            // After the service picks the next track, a nextPlayIndex other than -1 becomes the
            // current index; -1 leads instead to an optional step back and a stop.
            multiPlayer.service.setNextMusic();
            if (MusicService.nextPlayIndex != -1){
                multiPlayer.service.currentIndex = MusicService.nextPlayIndex;
            }else {
                // The activity's decrementIndex flag decides whether currentIndex is stepped back
                // by one before playback stops.
                if (MusicPlayActivity.decrementIndex){
                    multiPlayer.service.currentIndex-- ;
                }
                multiPlayer.service.stopPlayback();
            }
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return downloadFile(params);
    }

    @Override
    protected void onPostExecute(String result){
        handleResult(result);
    }
}
