/* Stand-in for the missing WhisperLink core type ServiceUpdate (type only: passed along by explorers). */
package com.amazon.whisperlink.internal;

public interface ServiceUpdate {
}
