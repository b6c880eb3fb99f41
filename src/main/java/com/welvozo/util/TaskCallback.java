/*
 * Callback with no arguments and no result, run through execute().
 */
package com.welvozo.util;

public interface TaskCallback {
    public void execute();
}
