/*
 * An extension whose value holds an encoded INTEGER; getCRLNumber decodes the extension's octet
 * string from offset 0 and returns the number as a BigInteger.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

import java.math.BigInteger;

/**
 * Расширение CRL с номером списка отзыва.
 */
public class CRLNumber extends Extension {
  
  public CRLNumber(Sequence seq) throws Asn1ExtException {
    super(seq);
  }

  public BigInteger getCRLNumber() throws Asn1Exception {
    return new com.welrelix.asn1.Integer( getExtnValue().getOctetString(), 0).intValue();
  }

}
