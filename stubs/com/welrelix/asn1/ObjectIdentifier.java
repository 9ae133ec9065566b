// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import java.io.ByteArrayOutputStream;

/**
 * OBJECT IDENTIFIER (tag 6), made from and printed as its dotted form.
 */
public class ObjectIdentifier extends Primitive {

  public ObjectIdentifier(String dotted) {
    super((byte) 6, encode(dotted));
  }

  ObjectIdentifier(Tlv t) {
    super(t);
  }

  /** The first two arcs share one subidentifier; each is written base 128, high bit on all but the last octet. */
  private static byte[] encode(String dotted) {
    String[] arcs = dotted.split("\\.");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 1; i < arcs.length; i++) {
      long arc = Long.parseLong(arcs[i]) + (i == 1 ? 40 * Long.parseLong(arcs[0]) : 0);
      for (int shift = (63 - Long.numberOfLeadingZeros(arc)) / 7 * 7; shift > 0; shift -= 7)
        out.write((int) (arc >>> shift) & 0x7F | 0x80);
      out.write((int) arc & 0x7F);
    }
    return out.toByteArray();
  }

  @Override
  public String toPrintableString() {
    StringBuilder dotted = new StringBuilder();
    long arc = 0;
    for (byte b : value) {
      arc = (arc << 7) | (b & 0x7F);
      if ((b & 0x80) == 0) {
        if (dotted.length() == 0) {
          long first = Math.min(arc / 40, 2);
          dotted.append(first).append('.').append(arc - 40 * first);
        } else
          dotted.append('.').append(arc);
        arc = 0;
      }
    }
    return dotted.toString();
  }
}
