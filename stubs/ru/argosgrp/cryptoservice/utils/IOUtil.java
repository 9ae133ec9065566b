// Stand-in for the absent utility class ru.argosgrp.cryptoservice.utils.IOUtil, written from its caller (ProfileAttributes); it hands on to java.util.Base64.
package ru.argosgrp.cryptoservice.utils;

import java.util.Base64;

public final class IOUtil {

  private IOUtil() {
  }

  /** MIME Base64: lines of 76 characters ended by CR LF. */
  public static String encodeBase64(byte[] data) {
    return Base64.getMimeEncoder().encodeToString(data);
  }
}
