/*
 * Represents a PKCS#7 content wrapper: an object identifier naming the content type, followed by
 * the content as a context-specific element. Only signed data (OID ending 7.2) and enveloped data
 * (OID ending 7.3) are modelled. The field for the matching kind is set and the other stays null,
 * so getContentInfo, findCertificate and getRecipientInfoByX509 return null when their kind is
 * absent. Enveloped messages are built through the envelopedData factories and signed ones through
 * the three-argument constructor, and both kinds can be parsed from DER bytes.
 */
package com.welrelix.cipher.asn1ext;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.ContextSpecific;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.notions.Name;

import java.util.List;

public class PKCS7 extends Sequence {

  private ObjectIdentifier identifier;
  private SignedData signedData = null;
  private EnvelopedData envelopedData = null;

  /**
   * The private constructor has already added the OID at index 0, so the enveloped content lands
   * at index 1.
   */
  public static PKCS7 envelopedData(String encryptAlgOID, byte[] encryptIV, String encryptOID, byte[] encryptedData) throws Asn1ExtException {
    PKCS7 p7 = new PKCS7("1.2.840.113549.1.7.3");
    p7.add(p7.envelopedData = new EnvelopedData(encryptAlgOID, encryptIV, encryptOID, encryptedData));
    return p7;
  }

  public static PKCS7 envelopedData(String encryptAlgOID, byte[] encryptIV, String encryptOID, List<byte[]> encryptedData) throws Asn1ExtException {
    PKCS7 p7 = new PKCS7("1.2.840.113549.1.7.3");
    p7.add(p7.envelopedData = new EnvelopedData(encryptAlgOID, encryptIV, encryptOID, encryptedData));
    return p7;
  }

  /**
   * Accepts only the enveloped-data OID; any other value throws.
   */
  private PKCS7(String oidType) throws Asn1ExtException {

    if ("1.2.840.113549.1.7.3".equals(oidType)) {
      add(identifier = new ObjectIdentifier(oidType));
    } else {
      throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", invalid identificator of PKCS#7: " + oidType);
    }
  }

  /**
   * Accepts only the signed-data OID and builds the signed content from the hash OID and the data.
   */
  public PKCS7(String oidType, String oidHash, byte[] data) throws Asn1ExtException {

    if ("1.2.840.113549.1.7.2".equals(oidType)) {
      add(identifier = new ObjectIdentifier(oidType));
      add(signedData = new SignedData(oidHash, data));
    } else {
      throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", invalid identificator of PKCS#7: " + oidType);
    }
  }

  /**
   * After the leading OID (tag 6) is checked, only the signed and enveloped types need a
   * context-specific element at index 1. Any other OID is accepted, with both content fields left
   * null.
   */
  public PKCS7(byte[] content) throws Asn1Exception {
    super(content, 0);

    if (size() >= 1 && get(0).getType() == 6) {
      identifier = (ObjectIdentifier) get(0);
      if ("1.2.840.113549.1.7.2".equals(identifier.toPrintableString())) {
        if (size() < 2 || !get(1).isContextSpecific()) throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", signed data of PKCS#7");
        set(1, signedData = new SignedData((ContextSpecific) get(1)));
      } else if ("1.2.840.113549.1.7.3".equals(identifier.toPrintableString())) {
        if (size() < 2 || !get(1).isContextSpecific())
          throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", enveloped data of PKCS#7");
        set(1, envelopedData = new EnvelopedData((ContextSpecific) get(1)));
      }
    } else {

      throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", identificator of PKCS#7");
    }
  }

  public SignedData getSignedData() {
    return signedData;
  }

  public EnvelopedData getEnvelopedData() {
    return envelopedData;
  }

  public ContentInfo getContentInfo() {
    ContentInfo contentInfo = null;
    if (signedData != null)
      contentInfo = signedData.getContentInfo();
    return contentInfo;
  }

  /**
   * Returns the first recipient whose issuer serial number equals the certificate's serial number;
   * only the serial number is compared. Returns null when the message is not enveloped or no
   * recipient matches.
   */
  public RecipientInfo getRecipientInfoByX509(X509certificate x509) {
    RecipientInfo recipientInfo = null;

    if (envelopedData != null) {
      com.welrelix.asn1.Integer serialNumber = x509.getCertificateInfo().getSerialNumber();
      // The loop stops at the first match.
      for (int i = 0; i < envelopedData.sizeRecipient() && recipientInfo == null; i++) {
        if (serialNumber.equals(envelopedData.getRecipientInfo(i).getIssuerSerialNumber())) {
          recipientInfo = envelopedData.getRecipientInfo(i);
        }
      }
    }

    return recipientInfo;
  }

  public X509certificate findCertificate(Name name, com.welrelix.asn1.Integer serialNumber) throws Asn1ExtException {
    X509certificate cert = null;
    if (signedData != null)
      cert = signedData.findCertificate(name, serialNumber);
    return cert;
  }

}
