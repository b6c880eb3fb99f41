/*
 * Row states of the UploadQueue table, stored as their name() strings.
 */
package com.welvozo.util;

public enum UploadStatus {
    UPLOADING,
    PENDING,
    SUCCESS,
    FAILED
}
