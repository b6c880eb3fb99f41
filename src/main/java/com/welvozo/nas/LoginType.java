/*
 * Values of FindNASActivity.loginState that CancelTaskListener2 uses to choose what to cancel.
 */
package com.welvozo.nas;

enum LoginType {
    LOGIN, LOGINCHECK, TOKENCHECK
}
