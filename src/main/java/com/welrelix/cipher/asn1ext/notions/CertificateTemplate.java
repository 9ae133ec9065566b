/*
 * A certificate template extension. It can either wrap an already parsed extension SEQUENCE or be
 * built from a template OID. createTemplate builds a three-element SEQUENCE of that OID and the
 * integers 1 and 0, and its serialized bytes become the OCTET STRING value of a non-critical
 * extension under Extensions.OID_CERTIFICATE_TEMPLATE.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.OctetString;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

/**
 * CertificateTemplate ::= расширение "Шаблон сертификата".
 * 
 * OID расширения 1.3.6.1.4.1.311.21.7
 * Критичность:Нет
 * ASN1:
 *  EnrollmentObject ::= Sequence (
 *    EnrollmentOID      ObjectIdentifier  OID.
 *    EnrollmentMajor    Int Type 1.
 *    EnrollmentMinor    Int Type 0.
 *  )
 */
public class CertificateTemplate extends Extension {

  public static final String DEFAULT_USER_TEMPLATE = "1.2.643.2.2.46.0.8";
  
  public CertificateTemplate(Sequence seq) throws Asn1ExtException {
    super(seq);
  }
  
  public CertificateTemplate(String userTemplate) throws Asn1Exception {
    super( Extensions.OID_CERTIFICATE_TEMPLATE, false, new OctetString(createTemplate( userTemplate).serialize()));
  }
  
  /**
   * The major and minor numbers are fixed, so every template built here gets 1 and 0.
   */
  private static Sequence createTemplate(String userTemplate) {
    Sequence seq = new Sequence(3);
    seq.set( 0, new ObjectIdentifier(userTemplate));
    seq.set( 1, new com.welrelix.asn1.Integer(1));
    seq.set( 2, new com.welrelix.asn1.Integer(0));
    return seq;
  }
}
