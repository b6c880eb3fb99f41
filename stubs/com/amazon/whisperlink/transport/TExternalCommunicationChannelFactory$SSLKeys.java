/* Stand-in for the missing WhisperLink core class TExternalCommunicationChannelFactory$SSLKeys (type only: the public keys of a transport). */
package com.amazon.whisperlink.transport;

public class TExternalCommunicationChannelFactory$SSLKeys {
}
