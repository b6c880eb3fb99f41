/*
 * Maps a file extension to a FileType by exact, case-insensitive match against fixed lists, then
 * turns that type into a list icon, a view intent or a share intent. getFileType is the single
 * classification point: each public builder calls it and then branches on the result, so adding an
 * extension to a list changes the icon and both intents together. Extensions are compared without
 * a dot, so "mp3" and "MP3" are audio while ".mp3" falls through to OTHER.
 */
package com.welvozo.util;

import android.content.Intent;
import android.net.Uri;

import com.zyxel.zCloud.R;

public class FileTypeHelper {

    /**
     * Each is* check compares the whole string with equalsIgnoreCase, so mixed-case entries such
     * as "DivX" still match "divx". A null extension throws NullPointerException on the first
     * comparison.
     */
    private boolean isAudioExtension(String ext) {
        return ext.equalsIgnoreCase("LPCM") || ext.equalsIgnoreCase("MP3") || ext.equalsIgnoreCase("WMA")
                || ext.equalsIgnoreCase("M4A") || ext.equalsIgnoreCase("M4B") || ext.equalsIgnoreCase("WAV")
                || ext.equalsIgnoreCase("OGG") || ext.equalsIgnoreCase("FLAC") || ext.equalsIgnoreCase("AAC")
                || ext.equalsIgnoreCase("MP2") || ext.equalsIgnoreCase("AC3") || ext.equalsIgnoreCase("MPA")
                || ext.equalsIgnoreCase("AIF") || ext.equalsIgnoreCase("ASF");
    }

    /**
     * "MP2" sits in the audio list while "MP1" and "MPEG2" are here, so these three land in
     * different categories.
     */
    private boolean isVideoExtension(String ext) {
        return ext.equalsIgnoreCase("WMV") || ext.equalsIgnoreCase("MPEG2") || ext.equalsIgnoreCase("MP1")
                || ext.equalsIgnoreCase("MPG") || ext.equalsIgnoreCase("SPTS") || ext.equalsIgnoreCase("MP4")
                || ext.equalsIgnoreCase("AVI") || ext.equalsIgnoreCase("VOB") || ext.equalsIgnoreCase("DivX")
                || ext.equalsIgnoreCase("3GP") || ext.equalsIgnoreCase("VDR") || ext.equalsIgnoreCase("MPE")
                || ext.equalsIgnoreCase("DVR-MS") || ext.equalsIgnoreCase("Xvid") || ext.equalsIgnoreCase("M1V")
                || ext.equalsIgnoreCase("M4V") || ext.equalsIgnoreCase("MOV") || ext.equalsIgnoreCase("MPV")
                || ext.equalsIgnoreCase("MKV") || ext.equalsIgnoreCase("FLV") || ext.equalsIgnoreCase("MTS");
    }

    private boolean isImageExtension(String ext) {
        return ext.equalsIgnoreCase("JPG") || ext.equalsIgnoreCase("PNG") || ext.equalsIgnoreCase("TIF")
                || ext.equalsIgnoreCase("TIFF") || ext.equalsIgnoreCase("BMP") || ext.equalsIgnoreCase("GIF");
    }

    private boolean isTextExtension(String ext) {
        return ext.equalsIgnoreCase("html") || ext.equalsIgnoreCase("xml") || ext.equalsIgnoreCase("txt");
    }

    private boolean isPdfExtension(String ext) {
        return ext.equalsIgnoreCase("pdf");
    }

    /**
     * All three variants share one MIME type, so docx files are also given application/msword.
     */
    private boolean isWordExtension(String ext) {
        return ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx") || ext.equalsIgnoreCase("docm");
    }

    private boolean isPowerPointExtension(String ext) {
        return ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pptx") || ext.equalsIgnoreCase("pptm")
                || ext.equalsIgnoreCase("potx") || ext.equalsIgnoreCase("potm") || ext.equalsIgnoreCase("ppsx")
                || ext.equalsIgnoreCase("ppsm");
    }

    /**
     * All six variants, including the template forms, are given application/vnd.ms-excel in both
     * intents.
     */
    private boolean isExcelExtension(String ext) {
        return ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsb") || ext.equalsIgnoreCase("xlsx")
                || ext.equalsIgnoreCase("xlsm") || ext.equalsIgnoreCase("xltx") || ext.equalsIgnoreCase("xltm");
    }

    /**
     * apk gets its own MIME type in both intents but uses the generic list_other icon in
     * getFileIconResId.
     */
    private boolean isApkExtension(String ext) {
        return ext.equalsIgnoreCase("apk");
    }

    public Intent buildViewIntent(String extension, Uri fileUri) {
        String type = "";
        FileType fileType = getFileType(extension);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        if (fileType == FileType.AUDIO)
            type = "audio/*";
        else if (fileType == FileType.VIDEO)
            type = "video/*";
        else if (fileType == FileType.IMAGE)
            type = "image/*";
        else if (fileType == FileType.TEXT)
            type = "text/*";
        else if (fileType == FileType.PDF)
            type = "application/pdf";
        else if (fileType == FileType.DOC)
            type = "application/msword";
        else if (fileType == FileType.PPT)
            type = "application/vnd.ms-powerpoint";
        else if (fileType == FileType.XLS)
            type = "application/vnd.ms-excel";
        else if (fileType == FileType.APK)
            type = "application/vnd.android.package-archive";
        else if (fileType == FileType.OTHER)
            type = "application/*";
        // Sets data and type in one call because setting either one alone on an Intent clears the
        // other.
        viewIntent.setDataAndType(fileUri, type);

        return viewIntent;
    }

    /**
     * Tests the categories in a fixed order and returns the first match, so an extension added to
     * two lists takes the earlier one. No match gives OTHER, never null.
     */
    public FileType getFileType(String extension) {
        return isAudioExtension(extension) ? FileType.AUDIO :
                isVideoExtension(extension) ? FileType.VIDEO :
                        isImageExtension(extension) ? FileType.IMAGE :
                                isTextExtension(extension) ? FileType.TEXT :
                                        isPdfExtension(extension) ? FileType.PDF :
                                                isWordExtension(extension) ? FileType.DOC :
                                                        isPowerPointExtension(extension) ? FileType.PPT :
                                                                isExcelExtension(extension) ? FileType.XLS :
                                                                        isApkExtension(extension) ? FileType.APK :
                                                                                FileType.OTHER;
    }

    /**
     * Uses the same classification; APK and OTHER both fall through to list_other.
     */
    public int getFileIconResId(String extension) {
        FileType fileType = getFileType(extension);
        return fileType == FileType.AUDIO ? R.drawable.list_music :
                fileType == FileType.VIDEO ? R.drawable.list_video :
                        fileType == FileType.IMAGE ? R.drawable.list_image :
                                fileType == FileType.TEXT ? R.drawable.list_txt :
                                        fileType == FileType.PDF ? R.drawable.list_pdf :
                                                fileType == FileType.DOC ? R.drawable.list_word :
                                                        fileType == FileType.PPT ? R.drawable.list_ppt :
                                                                fileType == FileType.XLS ? R.drawable.list_excel :
                                                                        R.drawable.list_other;
    }

    /**
     * Builds an ACTION_SEND intent with the same type mapping as buildViewIntent, so the two
     * chains must be edited together to stay in step.
     */
    public Intent buildShareIntent(String extension, Uri fileUri) {
        String type = "";
        FileType fileType = getFileType(extension);
        Intent viewIntent = new Intent(Intent.ACTION_SEND);
        if (fileType == FileType.AUDIO)
            type = "audio/*";
        else if (fileType == FileType.VIDEO)
            type = "video/*";
        else if (fileType == FileType.IMAGE)
            type = "image/*";
        else if (fileType == FileType.TEXT)
            type = "text/*";
        else if (fileType == FileType.PDF)
            type = "application/pdf";
        else if (fileType == FileType.DOC)
            type = "application/msword";
        else if (fileType == FileType.PPT)
            type = "application/vnd.ms-powerpoint";
        else if (fileType == FileType.XLS)
            type = "application/vnd.ms-excel";
        else if (fileType == FileType.APK)
            type = "application/vnd.android.package-archive";
        else if (fileType == FileType.OTHER)
            type = "application/*";
        // For ACTION_SEND the file travels as the EXTRA_STREAM extra rather than as intent data,
        // so only the type is set here.
        viewIntent.setType(type);
        viewIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

        return viewIntent;
    }
}
