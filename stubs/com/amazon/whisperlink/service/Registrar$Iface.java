/* Stand-in for the missing WhisperLink core Registrar service interface (type only: explorers receive it). */
package com.amazon.whisperlink.service;

public interface Registrar$Iface {
}
