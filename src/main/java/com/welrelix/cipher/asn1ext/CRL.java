/*
 * Parses a DER-encoded certificate revocation list into its three top-level parts: the
 * to-be-signed list, the signature algorithm and the signature bit string. It can also write its
 * elements into a DOM document. The constructor checks each part's tag before wrapping it, so a
 * built CRL has all three fields set.
 */
package com.welrelix.cipher.asn1ext;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.BitString;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.notions.AlgorithmIdentifier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CRL extends Sequence {

  private TBSCertList tbsCertList = null;
  private AlgorithmIdentifier signatureAlgorithm = null;
  private BitString signatureValue = null;

  /**
   * Needs at least three elements, tagged SEQUENCE (48), SEQUENCE (48) and BIT STRING (3) in that
   * order. Any mismatch throws with the same message, and elements past the third are ignored.
   */
  public CRL(byte[] crl) throws Asn1Exception {
    super(crl, 0);

    if (size() < 3) {
      throw new Asn1ExtException("Неверная структура CRL.");
    }
    if (get(0).getType() != 48) {
      throw new Asn1ExtException("Неверная структура CRL.");
    }
    tbsCertList = new TBSCertList((Sequence) get(0));
    if (get(1).getType() != 48) {
      throw new Asn1ExtException("Неверная структура CRL.");
    }
    signatureAlgorithm = new AlgorithmIdentifier((Sequence) get(1));
    if (get(2).getType() != 3) {
      throw new Asn1ExtException("Неверная структура CRL.");
    }
    signatureValue = (BitString) get(2).asType();
  }

  public TBSCertList getTbsCertList() {
    return tbsCertList;
  }

  public AlgorithmIdentifier getAlgorithmIdentifier() {
    return signatureAlgorithm;
  }

  public BitString getSignatureValue() {
    return signatureValue;
  }

  /**
   * Appends a root element named after the class directly to the document, so the document must
   * not already have a root element.
   */
  public void serialize(Document doc) throws Asn1Exception {
    Element e = doc.createElement(this.getClass().getSimpleName());
    doc.appendChild(e);
    for (int i = 0; i < sequence.length; i++) {
      sequence[i].serialize(e);
    }
  }
}
