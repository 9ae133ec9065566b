// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import java.text.SimpleDateFormat;

/**
 * GeneralizedTime (tag 24): YYYYMMDDHHMMSSZ.
 */
public class GeneralizedTime extends Asn1Date {

  GeneralizedTime(Tlv t) {
    super(t);
  }

  @Override
  protected SimpleDateFormat format() {
    return new SimpleDateFormat("yyyyMMddHHmmssZ");
  }
}
