// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A character string: UTF8String is UTF-8, BMPString UTF-16BE, the others single-byte text.
 */
public abstract class Asn1String extends Primitive {

  protected Asn1String(byte type, String text) {
    super(type, text.getBytes(charset(type)));
  }

  Asn1String(Tlv t) {
    super(t);
  }

  /** The text. */
  @Override
  public String toPrintableString() {
    return new String(value, charset(getType()));
  }

  private static Charset charset(byte type) {
    return type == 12 ? StandardCharsets.UTF_8 : type == 30 ? StandardCharsets.UTF_16BE : StandardCharsets.ISO_8859_1;
  }
}
