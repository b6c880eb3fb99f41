/*
 * Lists the categories that FileTypeHelper sorts extensions into, with OTHER for anything
 * unmatched.
 */
package com.welvozo.util;

public enum FileType {
    AUDIO, VIDEO, IMAGE, TEXT, PDF, DOC, PPT, XLS, APK, OTHER
}
