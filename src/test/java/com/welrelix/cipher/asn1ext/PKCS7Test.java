/*
 * Round-trips PKCS#7 signed and enveloped messages. buildSignedData and buildEnvelopedData
 * assemble messages through the PKCS7 builder API. The builds tests check the raw DER layout by
 * position, and the reads tests parse it back through typed getters. Signed-data reading is also
 * checked on resource files, including one with indefinite lengths, and certificate lookup by
 * issuer and serial is tested with and without a certificate set. refusesMissingParts removes
 * single parts from valid encodings and expects Asn1ExtException naming the part.
 */
package com.welrelix.cipher.asn1ext;

import static com.welrelix.cipher.asn1ext.CertificateTest.resource;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.welrelix.asn1.ContextSpecific;
import com.welrelix.asn1.Null;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.OctetString;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.Set;
import com.welrelix.cipher.asn1ext.notions.Attributes;
import com.welrelix.cipher.asn1ext.notions.KeyTransport;
import com.welrelix.cipher.asn1ext.notions.Name;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;

import org.junit.Test;

public class PKCS7Test {

  private static final String SIGNED_DATA = "1.2.840.113549.1.7.2";
  private static final String SHA256 = "2.16.840.1.101.3.4.2.1";
  /**
   * Fixed fill patterns: 32 digest bytes and 128 signature bytes. Nothing is computed; the tests
   * only check that the bytes come back.
   */
  private static final byte[] DIGEST = new byte[32];
  private static final byte[] SIGNATURE = new byte[128];
  static {
    Arrays.fill(DIGEST, (byte) 0x5A);
    Arrays.fill(SIGNATURE, (byte) 0x3C);
  }

  /**
   * Builds a signed message over data, or a detached one when data is null, and returns its DER
   * bytes. The rsa.der certificate is both embedded and named as signer.
   */
  private static byte[] buildSignedData(byte[] data) throws Exception {
    X509certificate signer = new X509certificate(resource("rsa.der"));
    PKCS7 p7 = new PKCS7(SIGNED_DATA, SHA256, data);
    p7.getSignedData().addCertificate(signer);
    Attributes signed = new Attributes();
    signed.addAttribute(Attributes.OID_CONTENT_TYPE, new ObjectIdentifier("1.2.840.113549.1.7.1"));
    signed.addAttribute(Attributes.OID_MESSAGE_DIGEST, new OctetString(DIGEST));
    // The signing-time value is the first element of the certificate's validity sequence, so it
    // depends only on rsa.der.
    signed.addAttribute(Attributes.OID_SIGNING_TIME, signer.getCertificateInfo().getValidity().get(0));
    // The SignerInfo carries the certificate's issuer and serial, which readsSignedData uses to
    // look the certificate up again.
    p7.getSignedData().addSignerInfo(new SignerInfo(signer, SHA256, signed, "1.2.840.113549.1.1.1", SIGNATURE));
    return p7.serialize();
  }

  @Test
  public void buildsSignedData() throws Exception {
    // Top level is the content type OID followed by a context-specific wrapper holding the
    // SignedData sequence.
    Sequence p7 = new Sequence(buildSignedData("data".getBytes()), 0);

    assertEquals(SIGNED_DATA, p7.get(0).toPrintableString());
    Sequence signedData = (Sequence) ((ContextSpecific) p7.get(1)).get(0);
    // Five fields: version, digest algorithm set, content info, certificates in a context-specific
    // element, and the signer info set.
    assertEquals(5, signedData.size());
    assertEquals("1", signedData.get(0).toPrintableString());
    assertEquals(SHA256, ((Sequence) ((Set) signedData.get(1)).get(0)).get(0).toPrintableString());
    Sequence content = (Sequence) signedData.get(2);
    // The content sits in its own context-specific wrapper; 64617461 is the hex of the four bytes
    // of "data".
    assertEquals("64617461", ((ContextSpecific) content.get(1)).get(0).toPrintableString());
    // The embedded certificate re-encodes byte for byte to the resource file.
    assertArrayEquals(resource("rsa.der"), ((ContextSpecific) signedData.get(3)).get(0).serialize());
    Sequence signer = (Sequence) ((Set) signedData.get(4)).get(0);
    // Six fields, with issuer-and-serial at 1, the three signed attributes in a context-specific
    // element at 3, and the signature octets at 5.
    assertEquals(6, signer.size());
    assertEquals("4660", ((Sequence) signer.get(1)).get(1).toPrintableString());
    assertEquals(3, ((ContextSpecific) signer.get(3)).size());
    assertArrayEquals(SIGNATURE, ((OctetString) signer.get(5)).getOctetString());

    // With null data, the content info keeps only its content type OID.
    Sequence detached = new Sequence(buildSignedData(null), 0);
    content = (Sequence) ((Sequence) ((ContextSpecific) detached.get(1)).get(0)).get(2);
    assertEquals(1, content.size());
  }

  @Test
  public void readsSignedData() throws Exception {
    // Parsed back, getData returns the original bytes.
    PKCS7 built = new PKCS7(buildSignedData("data".getBytes()));
    assertArrayEquals("data".getBytes(), built.getContentInfo().getData());
    SignerInfo signer = built.getSignedData().getSignerInfo(0);
    assertArrayEquals(SIGNATURE, signer.getSignature());
    // getAttributeValue returns the attribute's value set, and element 0 is its single value.
    assertArrayEquals(DIGEST, ((OctetString) Attributes.getAttributeValue(signer.getAuthenticatedAttributes(), Attributes.OID_MESSAGE_DIGEST).get(0)).getOctetString());
    assertEquals("261217204452Z", Attributes.getAttributeValue(signer.getAuthenticatedAttributes(), Attributes.OID_SIGNING_TIME).get(0).toPrintableString());
    // findCertificate must return the very instance held in the certificate set, not an equal
    // copy.
    assertSame(built.getSignedData().getCertificates().nextElement(), built.findCertificate(signer.getIssuerName(), signer.getSerialNumber()));
    // A detached message reads back with null data.
    assertNull(new PKCS7(buildSignedData(null)).getContentInfo().getData());

    PKCS7 p7 = new PKCS7(resource("signed.der"));
    assertEquals("Hello, PKCS#7", new String(p7.getContentInfo().getData(), StandardCharsets.US_ASCII));
    // Digest algorithms come back as String arrays with the OID at index 0.
    assertEquals(SHA256, p7.getSignedData().getDigestAlgorithmIdentifiers().get(0)[0]);
    Enumeration<X509certificate> certificates = p7.getSignedData().getCertificates();
    X509certificate certificate = certificates.nextElement();
    assertEquals("CN=\"Test CA\",O=\"Welrelix\",C=\"RU\"", certificate.getCertificateInfo().getSubject().toString());
    assertEquals(1, p7.getSignedData().getSignerInfosSize());
    signer = p7.getSignedData().getSignerInfo(0);
    assertEquals("CN=\"Test CA\",O=\"Welrelix\",C=\"RU\"", signer.getIssuerName().toString());
    // intValue() is compared with a BigInteger, so it returns one.
    assertEquals(BigInteger.valueOf(0x1234), signer.getSerialNumber().intValue());
    assertEquals(SHA256, signer.getDigestAlgorithmOID());
    assertEquals("1243CC4485468891E14790DDB8D1807FB2202E482B31AFDDCAC17877F9C205B7",
        Attributes.getAttributeValue(signer.getAuthenticatedAttributes(), Attributes.OID_MESSAGE_DIGEST).get(0).toPrintableString());
    assertEquals(128, signer.getSignature().length);
    // Lookup is expected to succeed with a name that has only C and CN, in another order, so
    // matching does not require the full issuer name.
    assertSame(certificate, p7.findCertificate(new Name("C=RU,CN=Test CA"), signer.getSerialNumber()));
    // A serial one above the signer's, or a different issuer, yields null rather than an
    // exception.
    assertNull(p7.findCertificate(signer.getIssuerName(), new com.welrelix.asn1.Integer(0x1235)));
    assertNull(p7.findCertificate(new Name("CN=Other CA"), signer.getSerialNumber()));

    // without its certificate set: none found until one is added
    Sequence withoutCertificates = new Sequence(buildSignedData("data".getBytes()), 0);
    Sequence signedData = (Sequence) ((ContextSpecific) withoutCertificates.get(1)).get(0);
    // Rebuilds SignedData from fields 0, 1, 2 and 4, dropping the certificate set at index 3: for
    // i < 3 it keeps field i, and the fourth slot takes field 4.
    Sequence rest = new Sequence(4);
    for (int i = 0; i < 4; i++)
      rest.set(i, signedData.get(i < 3 ? i : 4));
    ((ContextSpecific) withoutCertificates.get(1)).set(0, rest);
    p7 = new PKCS7(withoutCertificates.serialize());
    signer = p7.getSignedData().getSignerInfo(0);
    // The certificate enumeration is empty, and lookup returns null rather than failing.
    assertFalse(p7.getSignedData().getCertificates().hasMoreElements());
    assertNull(p7.findCertificate(signer.getIssuerName(), signer.getSerialNumber()));
    // After adding the signer certificate and re-parsing, lookup succeeds; the serials are
    // compared with equals.
    p7.getSignedData().addCertificate(new X509certificate(resource("rsa.der")));
    p7 = new PKCS7(p7.serialize());
    assertEquals(signer.getSerialNumber(), p7.findCertificate(signer.getIssuerName(), signer.getSerialNumber()).getCertificateInfo().getSerialNumber());

    // openssl cms -sign -nodetach -stream -binary -outform DER: indefinite lengths, content in a constructed OCTET STRING
    p7 = new PKCS7(resource("streamed.der"));
    // The content, split across a constructed OCTET STRING, is returned joined into one array.
    assertEquals("First line of streamed content\nSecond line\nThird line\n", new String(p7.getContentInfo().getData(), StandardCharsets.US_ASCII));
    assertEquals(SHA256, p7.getSignedData().getDigestAlgorithmIdentifiers().get(0)[0]);
    certificate = p7.getSignedData().getCertificates().nextElement();
    signer = p7.getSignedData().getSignerInfo(0);
    assertEquals(BigInteger.valueOf(0x5678), certificate.getCertificateInfo().getSerialNumber().intValue());
    // The certificate's serial equals the signer's, so findCertificate matches it by issuer and
    // serial.
    assertEquals(certificate.getCertificateInfo().getSerialNumber(), signer.getSerialNumber());
    assertSame(certificate, p7.findCertificate(signer.getIssuerName(), signer.getSerialNumber()));
  }

  /**
   * Fixed key-transport inputs. SESSION_KEY is 32 zero bytes and, like the others, is only checked
   * for coming back unchanged.
   */
  private static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8};
  private static final byte[] UKM = {8, 7, 6, 5, 4, 3, 2, 1};
  private static final byte[] SESSION_KEY = new byte[32];
  private static final byte[] MAC = {0x11, 0x22, 0x33, 0x44};

  /**
   * Builds an enveloped message to the gost.der certificate, with PKCS10Test.KEY as the sender
   * public key. With blocks, the encrypted content is given as two chunks {10, 11} and {12};
   * otherwise as one {10, 11, 12}.
   */
  private static byte[] buildEnvelopedData(boolean blocks) throws Exception {
    X509certificate recipient = new X509certificate(resource("gost.der"));
    PKCS7 p7 = blocks
        ? PKCS7.envelopedData("1.2.643.2.2.21", IV, "1.2.643.2.2.31.1", Arrays.asList(new byte[] {10, 11}, new byte[] {12}))
        : PKCS7.envelopedData("1.2.643.2.2.21", IV, "1.2.643.2.2.31.1", new byte[] {10, 11, 12});
    p7.getEnvelopedData().addRecipient(new RecipientInfo(recipient, UKM, SESSION_KEY, MAC, "1.2.643.2.2.31.1", PKCS10Test.KEY));
    return p7.serialize();
  }

  @Test
  public void buildsEnvelopedData() throws Exception {
    // Same wrapper layout as signed data. Inside, field 1 is the recipient set and field 2 the
    // encrypted content info.
    Sequence p7 = new Sequence(buildEnvelopedData(false), 0);

    assertEquals("1.2.840.113549.1.7.3", p7.get(0).toPrintableString());
    Sequence envelope = (Sequence) ((ContextSpecific) p7.get(1)).get(0);
    Sequence recipient = (Sequence) ((Set) envelope.get(1)).get(0);
    assertEquals("169552957", ((Sequence) recipient.get(1)).get(1).toPrintableString());
    // Field 2 is the key encryption algorithm; readsEnvelopedData reads the same OID through
    // getKeyEncryptionAlgId_OID.
    assertEquals("1.2.643.2.2.19", ((Sequence) recipient.get(2)).get(0).toPrintableString());
    Sequence content = (Sequence) envelope.get(2);
    // The content algorithm's parameters hold the IV as an OCTET STRING, followed by the parameter
    // OID passed to envelopedData.
    Sequence parameters = (Sequence) ((Sequence) content.get(1)).get(1);
    assertArrayEquals(IV, ((OctetString) parameters.get(0)).getOctetString());
    assertEquals("1.2.643.2.2.31.1", parameters.get(1).toPrintableString());
    // -128 is the tag byte 0x80 as a signed Java byte: context-specific class, primitive, number
    // 0. So a single chunk is stored as bare octets.
    assertEquals(-128, content.get(2).getType());
    assertEquals("0A0B0C", content.get(2).toPrintableString());

    Sequence withBlocks = new Sequence(buildEnvelopedData(true), 0);
    content = (Sequence) ((Sequence) ((ContextSpecific) withBlocks.get(1)).get(0)).get(2);
    // With two chunks, the same slot is a constructed context-specific element with one child per
    // chunk; 0C is the hex of the second chunk {12}.
    ContextSpecific blocks = (ContextSpecific) content.get(2);
    assertEquals(2, blocks.size());
    assertEquals("0C", blocks.get(1).toPrintableString());

    // A KeyTransport parsed out of one message builds the recipient of another, and its UKM
    // survives re-encoding and parsing.
    KeyTransport transport = new PKCS7(buildEnvelopedData(false)).getEnvelopedData().getRecipientInfo(0).getKeyTransport();
    PKCS7 again = PKCS7.envelopedData("1.2.643.2.2.21", IV, "1.2.643.2.2.31.1", new byte[] {1});
    again.getEnvelopedData().addRecipient(new RecipientInfo(new X509certificate(resource("gost.der")), transport));
    assertArrayEquals(UKM, new PKCS7(again.serialize()).getEnvelopedData().getRecipientInfo(0).getKeyTransport().getUKM());
  }

  @Test
  public void readsEnvelopedData() throws Exception {
    PKCS7 p7 = new PKCS7(buildEnvelopedData(false));
    // Lookup by certificate finds the gost.der recipient and returns null for a certificate with
    // no recipient info.
    RecipientInfo recipient = p7.getRecipientInfoByX509(new X509certificate(resource("gost.der")));
    assertNull(p7.getRecipientInfoByX509(new X509certificate(resource("rsa.der"))));

    assertEquals(0, recipient.getVersion());
    assertEquals("1.2.643.2.2.19", recipient.getKeyEncryptionAlgId_OID());
    KeyTransport transport = recipient.getKeyTransport();
    assertArrayEquals(SESSION_KEY, transport.getSessionKey());
    assertArrayEquals(MAC, transport.getSessionKeyMac());
    assertEquals("1.2.643.2.2.31.1", transport.getEncryptParamOID());
    // The sender public key given to RecipientInfo comes back unchanged.
    assertArrayEquals(PKCS10Test.KEY, transport.getPublicKey());
    assertEquals("1.2.643.2.2.19", transport.getPublicKey_algorithmIdentifier().getAlgorithm().toPrintableString());
    assertEquals("1.2.643.2.2.35.1", transport.getPublicKey_keyExchangeOID());
    assertEquals("1.2.643.2.2.35.1", transport.getPublicKey_keyExchangeParam_1_OID());
    assertEquals("1.2.643.2.2.30.1", transport.getPublicKey_keyExchangeParam_2_OID());
    assertArrayEquals(UKM, transport.getUKM());
    EnvelopedData envelope = p7.getEnvelopedData();
    // Encrypted content is returned as a list of chunks: one here, two for the blocks variant.
    assertArrayEquals(new byte[] {10, 11, 12}, envelope.getEncryptedContentInfo_encryptedContent().get(0));
    assertArrayEquals(IV, envelope.getEncryptedContentInfo_iv());
    assertEquals("1.2.643.2.2.31.1", envelope.getEncryptedContentInfo_algorithmOID());

    envelope = new PKCS7(buildEnvelopedData(true)).getEnvelopedData();
    assertEquals(2, envelope.getEncryptedContentInfo_encryptedContent().size());
    assertArrayEquals(new byte[] {12}, envelope.getEncryptedContentInfo_encryptedContent().get(1));
  }

  /**
   * Expects parsing to throw Asn1ExtException whose message is the fixed structure prefix, then
   * part, then a full stop.
   */
  private static void assertRefused(Sequence p7, String part) throws Exception {
    try {
      new PKCS7(p7.serialize());
      fail("accepted");
    } catch (Asn1ExtException x) {
      assertEquals("Неверная структура PKCS#7, " + part + ".", x.getMessage());
    }
  }

  @Test
  public void refusesMissingParts() throws Exception {
    Sequence p7 = new Sequence(buildSignedData("data".getBytes()), 0);
    Sequence signedData = (Sequence) ((ContextSpecific) p7.get(1)).get(0);
    ((Sequence) signedData.get(2)).set(0, new Null());
    assertRefused(p7, "data identifier");

    p7 = new Sequence(buildSignedData("data".getBytes()), 0);
    ContextSpecific container = (ContextSpecific) p7.get(1);
    // Keeps SignedData fields 0 to 3 and drops the signer info set at index 4.
    Sequence withoutSigners = new Sequence(4);
    for (int i = 0; i < 4; i++)
      withoutSigners.set(i, ((Sequence) container.get(0)).get(i));
    container.set(0, withoutSigners);
    assertRefused(p7, "signer infos");

    p7 = new Sequence(buildEnvelopedData(false), 0);
    Set recipients = (Set) ((Sequence) ((ContextSpecific) p7.get(1)).get(0)).get(1);
    // Keeps the first three recipient-info fields and drops field 3; the reader then reports the
    // public key part as missing.
    Sequence withoutTransport = new Sequence(3);
    for (int i = 0; i < 3; i++)
      withoutTransport.set(i, ((Sequence) recipients.get(0)).get(i));
    recipients.set(0, withoutTransport);
    assertRefused(p7, "Recipient Info, public key");
  }
}
