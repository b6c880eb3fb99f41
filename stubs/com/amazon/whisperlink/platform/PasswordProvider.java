/* Stand-in for the missing WhisperLink platform interface PasswordProvider (type only: handed to the secure server socket). */
package com.amazon.whisperlink.platform;

public interface PasswordProvider {
}
