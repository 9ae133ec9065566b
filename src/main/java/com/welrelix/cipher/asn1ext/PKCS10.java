/*
 * Represents a PKCS#10 certificate request as a SEQUENCE of request info, signature algorithm and
 * signature at indexes 0, 1 and 2. A request is either parsed from DER bytes, or built with
 * request info and algorithm slots and then filled through the setters, with the signature placed
 * at index 2. serialize writes the elements under a root element in a DOM document.
 */
package com.welrelix.cipher.asn1ext;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.BitString;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.notions.AlgorithmIdentifier;
import com.welrelix.cipher.asn1ext.notions.CertificationRequestInfo;
import com.welrelix.cipher.asn1ext.notions.Signature;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PKCS10 extends Sequence {

  private CertificationRequestInfo certificationRequestInfo = null;
  private AlgorithmIdentifier algorithmIdentifier = null;
  private Signature signature = null;

  /**
   * Slot 2 is left empty, so getSignature returns null until setSignature is called.
   */
  public PKCS10() {
    super(3);
    set(0, certificationRequestInfo = new CertificationRequestInfo());
    set(1, algorithmIdentifier = new AlgorithmIdentifier());
  }

  /**
   * The first element must be a SEQUENCE, or the whole request is rejected. The algorithm and the
   * signature are read only when present with their own type, as an unsigned request leaves them out.
   */
  public PKCS10(byte[] content) throws Asn1Exception, Asn1ExtException {
    super(content, 0);
    if (size() >= 1 && get(0).getType() == 48) {
      set(0, certificationRequestInfo = new CertificationRequestInfo((Sequence) get(0)));
      if (size() > 1 && get(1).getType() == 48) {
        set(1, algorithmIdentifier = new AlgorithmIdentifier((Sequence) get(1)));
      }
      if (size() > 2 && get(2).getType() == 3) {
        set(2, signature = new Signature((BitString) get(2)));
      }
    } else {
      throw new Asn1ExtException("Неверная структура PKCS#10 данных.");
    }
  }

  public CertificationRequestInfo getCertificationRequestInfo() {
    return certificationRequestInfo;
  }

  public AlgorithmIdentifier getAlgorithmIdentifier() {
    return algorithmIdentifier;
  }

  public Signature getSignature() {
    return signature;
  }

  /**
   * Replaces slot 0 with request info decoded from the given bytes, keeping the field and the slot
   * in step.
   */
  public void setCertificationRequestInfo(byte[] theCertificationRequestInfo) throws Asn1Exception {
    set(0, certificationRequestInfo = new CertificationRequestInfo(theCertificationRequestInfo));
  }

  public void setSignature(byte[] theSignature) {
    set(2, signature = new Signature(theSignature));
  }

  /**
   * Appends the root directly to the document, so the document must not yet have a root element.
   */
  public void serialize(Document doc) throws Asn1Exception {
    Element root = doc.createElement(this.getClass().getSimpleName());
    doc.appendChild(root);
    for (int i = 0; i < size(); i++) {
      get(i).serialize(root);
    }
  }
}
