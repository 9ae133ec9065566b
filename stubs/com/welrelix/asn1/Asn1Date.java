// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A time, UTCTime or GeneralizedTime, printed as encoded.
 */
public abstract class Asn1Date extends Asn1String {

  Asn1Date(Tlv t) {
    super(t);
  }

  /** The pattern of the encoded text, with Z for the zone. */
  protected abstract SimpleDateFormat format();

  public Date getDate() throws Asn1Exception {
    String text = toPrintableString();
    try {
      return format().parse(text.endsWith("Z") ? text.substring(0, text.length() - 1) + "+0000" : text);
    } catch (ParseException x) {
      throw new Asn1Exception("Неверный формат времени %1.", text);
    }
  }
}
