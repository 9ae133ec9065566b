/*
 * Access to the data bytes carried inside PKCS#7 content.
 */
package com.welrelix.cipher.asn1ext;

public interface ContentInfo {

  public byte[] getData();
}
