// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One BER element found in a buffer: its type and where its content lies. Reads definite lengths in
 * short and long form and the indefinite length of constructed elements; writes DER lengths.
 */
final class Tlv {

  private static final String ERROR = "Неверная структура ASN.1: %1.";

  final byte type;
  final byte[] data;
  /** Where the element starts, where its content starts and ends, and where the next one starts. */
  final int offset, start, end, next;

  private Tlv(byte type, byte[] data, int offset, int start, int end, int next) {
    this.type = type;
    this.data = data;
    this.offset = offset;
    this.start = start;
    this.end = end;
    this.next = next;
  }

  /**
   * Reads the element that starts at offset. Bytes after it are ignored.
   */
  static Tlv read(byte[] data, int offset) throws Asn1Exception {
    int pos = offset;
    byte type = at(data, pos++);
    if ((type & 0x1F) == 0x1F)
      while ((at(data, pos++) & 0x80) != 0);
    int first = at(data, pos++) & 0xFF;
    if (first == 0x80) {
      if ((type & 0x20) == 0)
        throw new Asn1Exception(ERROR, "indefinite length of a primitive element");
      int start = pos;
      while (at(data, pos) != 0 || at(data, pos + 1) != 0)
        pos = read(data, pos).next;
      return new Tlv(type, data, offset, start, pos, pos + 2);
    }
    long length = first;
    if (first > 0x80) {
      if (first > 0x84)
        throw new Asn1Exception(ERROR, "length");
      length = 0;
      for (int n = first & 0x7F; n > 0; n--)
        length = (length << 8) | (at(data, pos++) & 0xFF);
    }
    if (pos + length > data.length)
      throw new Asn1Exception(ERROR, "truncated element");
    return new Tlv(type, data, offset, pos, pos + (int) length, pos + (int) length);
  }

  private static byte at(byte[] data, int pos) throws Asn1Exception {
    if (pos >= data.length)
      throw new Asn1Exception(ERROR, "truncated element");
    return data[pos];
  }

  Tlv expect(int tag) throws Asn1Exception {
    if (type != (byte) tag)
      throw new Asn1Exception(ERROR, "tag " + type + " instead of " + (byte) tag);
    return this;
  }

  byte[] content() {
    return Arrays.copyOfRange(data, start, end);
  }

  byte[] encoded() {
    return Arrays.copyOfRange(data, offset, next);
  }

  List<Quantum> children() throws Asn1Exception {
    List<Quantum> children = new ArrayList<Quantum>();
    for (int pos = start; pos < end; ) {
      Tlv child = read(data, pos);
      if (child.next > end)
        throw new Asn1Exception(ERROR, "truncated element");
      children.add(child.decode());
      pos = child.next;
    }
    return children;
  }

  /**
   * The typed object for this element's tag; other tags give a raw element.
   */
  Quantum decode() throws Asn1Exception {
    switch (type) {
      case 1: return new Boolean(this);
      case 2: return new Integer(this);
      case 3: return new BitString(this);
      case 4: return new OctetString(this);
      case 5: return new Null(this);
      case 6: return new ObjectIdentifier(this);
      case 10: return new Enumerated(this);
      case 12: return new UTF8String(this);
      case 18: return new NumericString(this);
      case 19: return new PrintableString(this);
      case 22: return new IA5String(this);
      case 23: return new UniversalTime(this);
      case 24: return new GeneralizedTime(this);
      case 30: return new BMPString(this);
      case 48: return new Sequence(this);
      case 49: return new Set(this);
      // 36 = constructed OCTET STRING (BER): one OctetString of its chunks' contents
      case 36: return new OctetString(joinedChunks());
    }
    if ((type & 0x1F) != 0x1F && (type & 0xE0) == 0xA0)
      return new ContextSpecific(this);
    if ((type & 0x1F) != 0x1F && (type & 0xE0) == 0x80)
      return new ContextDefine(this);
    return new Raw(this);
  }

  private byte[] joinedChunks() throws Asn1Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (Quantum chunk : children()) {
      if (chunk.getType() != 4)
        throw new Asn1Exception(ERROR, "chunk of a constructed OCTET STRING");
      out.writeBytes(((OctetString) chunk).getOctetString());
    }
    return out.toByteArray();
  }

  static byte[] encode(byte type, byte[] content) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(type);
    int length = content.length;
    if (length < 0x80) {
      out.write(length);
    } else {
      int n = (39 - java.lang.Integer.numberOfLeadingZeros(length)) / 8;
      out.write(0x80 | n);
      for (int i = n - 1; i >= 0; i--)
        out.write(length >>> (8 * i));
    }
    out.writeBytes(content);
    return out.toByteArray();
  }

  /**
   * Reads the bytes of one whole element from the stream and checks its tag.
   */
  static Tlv read(InputStream is, byte type) throws Asn1Exception, IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    copyElement(is, out);
    return read(out.toByteArray(), 0).expect(type);
  }

  /** Returns false for the end-of-contents marker. */
  private static boolean copyElement(InputStream is, ByteArrayOutputStream out) throws IOException {
    int tag = readByte(is, out);
    if ((tag & 0x1F) == 0x1F)
      while ((readByte(is, out) & 0x80) != 0);
    int first = readByte(is, out);
    if (first == 0x80) {
      while (copyElement(is, out));
      return true;
    }
    int length = first;
    if (first > 0x80) {
      length = 0;
      for (int n = first & 0x7F; n > 0; n--)
        length = (length << 8) | readByte(is, out);
    }
    byte[] content = is.readNBytes(length);
    if (content.length < length)
      throw new EOFException();
    out.writeBytes(content);
    return tag != 0 || first != 0;
  }

  private static int readByte(InputStream is, ByteArrayOutputStream out) throws IOException {
    int b = is.read();
    if (b < 0)
      throw new EOFException();
    out.write(b);
    return b;
  }

  /**
   * An element of a tag without a typed class. It encodes back unchanged.
   */
  static final class Raw extends Primitive {

    private final byte[] encoded;

    Raw(Tlv t) {
      super(t);
      encoded = t.encoded();
    }

    @Override
    public byte[] serialize() {
      return encoded.clone();
    }
  }
}
