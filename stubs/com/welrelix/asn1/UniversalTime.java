// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UTCTime (tag 23): YYMMDDHHMMSSZ, two-digit years from 1950 to 2049.
 */
public class UniversalTime extends Asn1Date {

  UniversalTime(Tlv t) {
    super(t);
  }

  @Override
  protected SimpleDateFormat format() {
    SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmssZ");
    format.set2DigitYearStart(new Date(-631152000000L));
    return format;
  }
}
