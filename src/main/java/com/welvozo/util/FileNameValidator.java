/*
 * Rejects file names that are null, blank, start or end with a dot, or contain any of the listed
 * reserved characters.
 */
package com.welvozo.util;

public class FileNameValidator {
    private boolean startsOrEndsWithDot(String filename) {
        return filename.charAt(0) == '.' || filename.charAt(filename.length() - 1) == '.';
    }

    public boolean isInvalidFileName(String filename) {
        if (filename == null || (filename.trim().isEmpty())) {
            return true;
        }
        if (startsOrEndsWithDot(filename)) {
            return true;
        }
        for (int i = 0; i < filename.length(); i++) {
            // Checks one character at a time against the reserved set, so "a:b" fails at index 1.
            if ("/*\"|?<>,=\\:".contains(filename.substring(i, i + 1))) {
                return true;
            }
        }
        return false;
    }
}
