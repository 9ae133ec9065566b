/*
 * Tests certificate parsing and its XML rendering against three fixtures: an RSA certificate, a
 * GOST certificate with many extensions, and a v1 certificate without extensions. The last test
 * copies a parsed certificate, swaps or truncates one element, and checks that the exception
 * message names that part. resource and newDocument are package-visible so CRLTest can reuse them.
 */
package com.welrelix.cipher.asn1ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.OctetString;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.notions.CertificateInfo;
import com.welrelix.cipher.asn1ext.notions.Extensions;
import com.welrelix.cipher.asn1ext.notions.PrivateKeyUsage;
import com.welrelix.cipher.asn1ext.notions.RSAPublicKey;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CertificateTest {

  /**
   * Loads from the classpath root. A missing fixture makes getResourceAsStream return null, and
   * readAllBytes then throws a NullPointerException.
   */
  static byte[] resource(String name) throws Exception {
    try (InputStream is = CertificateTest.class.getResourceAsStream("/" + name)) {
      return is.readAllBytes();
    }
  }

  /**
   * Must be namespace-aware, or the getElementsByTagNameNS lookups on serialized output find
   * nothing.
   */
  static Document newDocument() throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().newDocument();
  }

  @Test
  public void readsRsaCertificate() throws Exception {
    X509certificate cert = new X509certificate(resource("rsa.der"));
    CertificateInfo info = cert.getCertificateInfo();

    assertEquals("V3", info.getCertificateVersion().toPrintableString());
    // 0x1234 is 4660, the same serial the XML test expects for this fixture.
    assertEquals(BigInteger.valueOf(0x1234), info.getSerialNumber().intValue());
    assertEquals("1.2.840.113549.1.1.11", info.getAlgorithmIdentifier().getAlgorithm().toPrintableString());
    assertEquals("CN=\"Test CA\",O=\"Welrelix\",C=\"RU\"", info.getSubject().toString());
    assertEquals("Welrelix", cert.getIssuerRDN("2.5.4.10").getAttributeValue());
    assertEquals(Instant.parse("2026-12-17T20:44:52Z"), info.getValidity().getNotBefore().toInstant());
    assertEquals(Instant.parse("2036-12-14T20:44:52Z"), info.getValidity().getNotAfter().toInstant());
    assertEquals("1.2.840.113549.1.1.1", info.getPublicKeyIdentifiers().getAlgorithm().toPrintableString());
    RSAPublicKey key = (RSAPublicKey) info.getSubjectPubKeyInfo().get(1);
    // The key parameter bytes are rebuilt as an ASN.1 Integer from offset 0; 65537 is the public
    // exponent.
    assertEquals(new BigInteger("65537"), new com.welrelix.asn1.Integer(key.getKeyParam(), 0).intValue());
    // A 1024-bit modulus matches the 128-byte signature checked below.
    assertEquals(1024, new com.welrelix.asn1.Integer(key.getKey(), 0).intValue().bitLength());
    assertTrue(info.getExtensions().isBasicConstraints_cA());
    assertEquals(128, cert.getSignature().getBitString().length);
  }

  @Test
  public void readsGostCertificateWithItsExtensions() throws Exception {
    // Uses the InputStream constructor, so both input paths are covered.
    X509certificate cert = new X509certificate(new ByteArrayInputStream(resource("gost.der")));
    CertificateInfo info = cert.getCertificateInfo();

    assertEquals("1.2.643.2.2.3", cert.getAlgorithmIdentifier().getAlgorithm().toPrintableString());
    assertEquals("CN=\"Тестовый УЦ\",O=\"Welrelix\",C=\"RU\"", info.getIssuer().toString());
    assertEquals("007712345678", cert.getSubjectRDN("1.2.643.3.131.1.1").getAttributeValue());
    assertEquals(Instant.parse("2025-01-01T09:00:00Z"), info.getValidity().getNotBefore().toInstant());
    assertEquals(Instant.parse("2035-12-31T23:59:59Z"), info.getValidity().getNotAfter().toInstant());
    assertEquals("1.2.643.2.2.19", info.getPublicKeyIdentifiers().getAlgorithm().toPrintableString());
    assertEquals("1.2.643.2.2.30.1", info.getPublicKeyIdentifiers().getParameters().get(1).toPrintableString());
    // The fixture's public key is the 64 bytes 1, 2, …, 64, since key[i] = i + 1.
    byte[] key = new byte[64];
    for (int i = 0; i < key.length; i++)
      key[i] = (byte) (i + 1);
    assertArrayEquals(key, info.getPublicKey());

    Extensions ext = info.getExtensions();
    // 0xC8 is 11001000 in binary: bits 0, 1 and 4 from the top, which are digitalSignature,
    // nonRepudiation and keyAgreement, the three usages the XML test expects.
    assertArrayEquals(new byte[] {(byte) 0xC8}, ext.getKeyUsage());
    assertTrue(ext.getExtension(Extensions.KEY_USAGE).isCritical());
    assertEquals(Arrays.asList("1.3.6.1.5.5.7.3.2", "1.3.6.1.5.5.7.3.4"), ext.getExtKeyUsage());
    assertEquals(20, ext.getSubjectKeyIdentifier().getIdentifier()[19]);
    assertEquals((byte) 0xA1, ext.getAuthorityKeyIdentifier().getIdentifier()[0]);
    // the distribution point also names the CA by a directory name, which is not a URL
    assertEquals(Arrays.asList("http://ca.test/ca.crl"), ext.getCrlDistrPoints());
    // Each access entry is a pair: the access method OID, then its location.
    List<String[]> access = ext.getAthInfoAccess();
    assertArrayEquals(new String[] {"1.3.6.1.5.5.7.48.2", "http://ca.test/ca.cer"}, access.get(0));
    assertTrue(ext.isBasicConstraints_cA());
    // Plain Integer here is java.lang.Integer, because the ASN.1 Integer is always written fully
    // qualified in this file.
    assertEquals(Integer.valueOf(1), ext.getBasicConstraints_pathLenConstraint());
    assertEquals(Arrays.asList("1.2.643.100.113.1"), ext.getCertPolicies());
    assertEquals(0, ext.getCertSrvCAVersion());
    assertEquals("СКЗИ Тест", ext.getExtension(Extensions.SUBJECT_SIGN_TOOL).toPrintableString());
    assertEquals("СКЗИ УЦ, УЦ Тест", ext.getExtension(Extensions.ISSUER_SIGN_TOOL).toPrintableString());
    // The private key usage period has no getter on Extensions, so it is decoded from the raw
    // extnValue looked up by OID.
    PrivateKeyUsage period = new PrivateKeyUsage(ext.getExtension("2.5.29.16").getExtnValue());
    assertEquals(Instant.parse("2025-01-01T09:00:00Z"), period.getNotBefore().toInstant());
    assertEquals(Instant.parse("2026-01-01T09:00:00Z"), period.getNotAfter().toInstant());

    // SEQUENCE { [1] 20260101090000Z }: notAfter alone
    byte[] notAfterOnly = new byte[19];
    // Hand-built DER: 0x30 is a SEQUENCE of length 17, and 0x81 is context tag [1] of length 15.
    // The 15 ASCII time characters follow, so 2 + 15 = 17 and 4 + 15 = 19 bytes in all.
    System.arraycopy(new byte[] {0x30, 17, (byte) 0x81, 15}, 0, notAfterOnly, 0, 4);
    System.arraycopy("20260101090000Z".getBytes(), 0, notAfterOnly, 4, 15);
    period = new PrivateKeyUsage(new OctetString(notAfterOnly));
    // With only the [1] element present, notBefore is left null.
    assertNull(period.getNotBefore());
    assertEquals(Instant.parse("2026-01-01T09:00:00Z"), period.getNotAfter().toInstant());
  }

  /**
   * Returns the text of the index-th element with that local name in urn:test, and throws a
   * NullPointerException if there is no such element.
   */
  private static String text(Document doc, String name, int index) {
    return doc.getElementsByTagNameNS("urn:test", name).item(index).getTextContent();
  }

  @Test
  public void rendersCertificatesAsXml() throws Exception {
    Document doc = xml(new X509certificate(resource("gost.der")));

    Element root = doc.getDocumentElement();
    assertEquals("urn:test", root.getNamespaceURI());
    assertEquals("V3", text(doc, "version", 0));
    // The GOST fixture's serial, rendered in decimal.
    assertEquals("169552957", text(doc, "serial-number", 0));
    Element issuer = (Element) doc.getElementsByTagNameNS("urn:test", "issuer").item(0);
    // The count attribute gives the number of RDNs in the issuer name.
    assertEquals("3", issuer.getAttributeNS("urn:test", "count"));
    assertEquals("Тестовый УЦ", ((Element) issuer.getElementsByTagNameNS("urn:test", "value").item(0)).getTextContent());
    // rdn-attr elements are counted across the whole document, so with the issuer's three first,
    // index 4 is the subject's second RDN.
    Element inn = (Element) doc.getElementsByTagNameNS("urn:test", "rdn-attr").item(4);
    assertEquals("1.2.643.3.131.1.1", inn.getAttributeNS("urn:test", "id"));
    assertEquals("NumericString", inn.getAttributeNS("urn:test", "type-name"));
    // Only the first 19 characters, a day.month.year hour:minute:second form, are compared, so any
    // suffix is ignored.
    assertEquals("01.01.2025 09:00:00", text(doc, "notBefore", 0).substring(0, 19));
    // The key is rendered as spaced hex of its DER: tag 04, length 0x40 = 64, then the key bytes
    // 01 02 03 and so on.
    assertTrue(text(doc, "subject-public-key", 0).startsWith("04 40 01 02 03"));
    Element ext = (Element) doc.getElementsByTagNameNS("urn:test", "extension").item(0);
    assertEquals("2.5.29.15", ext.getAttributeNS("urn:test", "id"));
    assertEquals("yes", ext.getAttributeNS("urn:test", "critical"));
    assertTrue(ext.getTextContent().contains("Цифровая подпись, Неотрекаемость, Согласование ключей (C8)"));
    // the private key usage period is not written
    assertEquals(11, doc.getElementsByTagNameNS("urn:test", "extension").getLength());
    assertTrue(doc.getElementsByTagNameNS("urn:test", "extension").item(9).getTextContent().contains("СКЗИ Тест"));
    // The signature value also starts with an OCTET STRING header of length 64.
    assertTrue(text(doc, "signature-value", 0).startsWith("04 40 FF FE "));
    // the GOST signature algorithms carry no parameters
    assertEquals("", text(doc, "parameters", 0));

    doc = xml(new X509certificate(resource("rsa.der")));
    assertEquals("4660", text(doc, "serial-number", 0));
    assertEquals("Welrelix", text(doc, "value", 1));
    assertEquals(3, doc.getElementsByTagNameNS("urn:test", "extension").getLength());
    // RSA's explicit parameters are the DER NULL 05 00, shown as hex, unlike the empty GOST
    // parameters above.
    assertEquals("0500", text(doc, "parameters", 0));

    // given parameters, the GOST signature algorithms show them
    Sequence withParameters = new Sequence(resource("gost.der"), 0);
    ((Sequence) ((Sequence) withParameters.get(0)).get(2)).add(new ObjectIdentifier("1.2.643.2.2.30.1"));
    ((Sequence) withParameters.get(1)).add(new ObjectIdentifier("1.2.643.2.2.30.1"));
    doc = xml(new X509certificate(withParameters));
    assertEquals("06072A850302021E01", text(doc, "parameters", 0));
    // The second rendering pins its exact surrounding spaces, so a formatting change here breaks
    // the test.
    assertEquals(" 06072A850302021E01  ", text(doc, "parameters", 1));

    // openssl x509 -req: a v1 certificate, without version and extensions
    doc = xml(new X509certificate(resource("v1.der")));
    assertEquals("V1", text(doc, "version", 0));
    Element extensions = (Element) doc.getElementsByTagNameNS("urn:test", "extensions").item(0);
    // With no extensions, the extensions element is still written, with count 0.
    assertEquals("0", extensions.getAttributeNS("urn:test", "count"));
  }

  /**
   * The argument binds prefix c to urn:test, the namespace that text and the lookups search.
   */
  private static Document xml(X509certificate certificate) throws Exception {
    Document doc = newDocument();
    certificate.serialize(doc, "c=urn:test");
    return doc;
  }

  /**
   * Returns the message of the expected Asn1ExtException. fail throws an AssertionError, which the
   * catch does not take, and the return null only satisfies the compiler.
   */
  private static String refusal(Sequence certificate) throws Exception {
    try {
      new X509certificate(certificate);
      fail("accepted");
      return null;
    } catch (Asn1ExtException x) {
      return x.getMessage();
    }
  }

  @Test
  public void namesTheMissingOrMistypedPart() throws Exception {
    Sequence cert = new Sequence(resource("rsa.der"), 0);
    Sequence tbs = (Sequence) cert.get(0);

    Sequence wrongSignature = new Sequence(cert);
    // Index 2 of the certificate is the signature BIT STRING, and an OCTET STRING there must be
    // refused by type.
    wrongSignature.set(2, new OctetString(new byte[] {1}));
    assertEquals("Неверная структура X.509 сертификата, signature..", refusal(wrongSignature));

    // A certificate holding only the to-be-signed part has no algorithm identifier at index 1.
    Sequence noAlgorithm = new Sequence(1);
    noAlgorithm.set(0, tbs);
    assertTrue(refusal(noAlgorithm).contains(", algorithm identifier."));

    Sequence truncatedInfo = new Sequence(cert);
    // Keeps the first six elements (version, serial, signature, issuer, validity, subject), so the
    // seventh, the subject public key info, is the part named.
    Sequence shortTbs = new Sequence(6);
    for (int i = 0; i < 6; i++)
      shortTbs.set(i, tbs.get(i));
    truncatedInfo.set(0, shortTbs);
    assertTrue(refusal(truncatedInfo).contains(", информация об открытом ключе."));

    Sequence noSerial = new Sequence(cert);
    Sequence mistypedTbs = new Sequence(tbs);
    // Index 1 is the serial number, and an OCTET STRING in its place must be refused.
    mistypedTbs.set(1, new OctetString(new byte[] {1}));
    noSerial.set(0, mistypedTbs);
    assertTrue(refusal(noSerial).contains(", серийный номер."));

    Sequence oneTime = new Sequence(cert);
    Sequence badValidity = new Sequence(tbs);
    // A validity with one time instead of two must be refused.
    Sequence validity = new Sequence(1);
    validity.set(0, ((Sequence) tbs.get(4)).get(0));
    badValidity.set(4, validity);
    oneTime.set(0, badValidity);
    assertTrue(refusal(oneTime).contains(", время действия сертификата."));
  }
}
