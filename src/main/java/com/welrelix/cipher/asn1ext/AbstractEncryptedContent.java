/*
 * Contract for the encrypted-content element of enveloped data, which returns the ciphertext as a
 * list of byte blocks.
 */
package com.welrelix.cipher.asn1ext;

import com.welrelix.asn1.Quantum;

import java.util.List;

interface AbstractEncryptedContent extends Quantum {

  public List<byte[]> getEncryptedContent();
}
