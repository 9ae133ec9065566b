/*
 * Round-trips a PKCS#10 certification request. buildRequest fills a request through the PKCS10
 * builder API and serializes it. The tests then check that output three ways: by walking the raw
 * ASN.1 sequences by position, by parsing it back through the typed getters, and by writing it
 * into a DOM document. KEY is shared with PKCS7Test, where it serves as a recipient's public key.
 * The last test checks two things: input without a request-info sequence is refused, while
 * mistyped parts are either left null or kept as generic elements.
 */
package com.welrelix.cipher.asn1ext;

import static com.welrelix.cipher.asn1ext.CertificateTest.newDocument;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrelix.asn1.ContextSpecific;
import com.welrelix.asn1.IA5String;
import com.welrelix.asn1.Null;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.Set;
import com.welrelix.cipher.asn1ext.notions.Attributes;
import com.welrelix.cipher.asn1ext.notions.AuthorityKeyIdentifier;
import com.welrelix.cipher.asn1ext.notions.CertificateTemplate;
import com.welrelix.cipher.asn1ext.notions.CertificationRequestInfo;
import com.welrelix.cipher.asn1ext.notions.ClientInformation;
import com.welrelix.cipher.asn1ext.notions.EnrollmentCSP;
import com.welrelix.cipher.asn1ext.notions.Extension;
import com.welrelix.cipher.asn1ext.notions.Extensions;
import com.welrelix.cipher.asn1ext.notions.IssuerSignTool;
import com.welrelix.cipher.asn1ext.notions.KeyUsage;
import com.welrelix.cipher.asn1ext.notions.Name;
import com.welrelix.cipher.asn1ext.notions.OSVersion;
import com.welrelix.cipher.asn1ext.notions.SMIMECapabilities;
import com.welrelix.cipher.asn1ext.notions.SubjectKeyIdentifier;
import com.welrelix.cipher.asn1ext.notions.SubjectSignTool;

import java.util.Arrays;

import org.junit.Test;
import org.w3c.dom.Document;

public class PKCS10Test {

  /**
   * Package-visible so PKCS7Test can reuse it. Filled with 1 to 64 so the encoded key is
   * recognisable: its hex starts with 010203, as readsRequest checks.
   */
  static final byte[] KEY = new byte[64];
  static {
    for (int i = 0; i < KEY.length; i++)
      KEY[i] = (byte) (i + 1);
  }

  /**
   * Builds a fully populated request and returns its DER bytes. buildsRequest and readsRequest
   * both start from it, so changing a value here means updating their expected strings and
   * positions.
   */
  static byte[] buildRequest() throws Exception {
    PKCS10 request = new PKCS10();
    CertificationRequestInfo info = request.getCertificationRequestInfo();
    info.setRDNs("CN=Иванов Иван,O=Welrelix,C=RU,INN=007712345678");
    info.setSubjectPublicKeyInfo("1.2.643.2.2.19", new String[] {"1.2.643.2.2.35.1", "1.2.643.2.2.30.1"}, KEY);
    Attributes attributes = info.getAttributes();
    attributes.addOSVersion("6.1.7601.2");
    attributes.addClientInformation(5, "host", "user", "certreq.exe");
    attributes.addNameValuePair(new Name("CN=Иванов Иван"));
    attributes.addEnrollmentCSP(1, "Crypto CSP", new byte[] {1, 2});
    // One byte of key-usage bits with 4 unused bits. readsRequest expects this to encode as
    // 030204F0: tag 3, length 2 (the unused-bit count plus one data byte), the count 04, then F0.
    attributes.addExtension(new KeyUsage(new byte[] {(byte) 0xF0}, 4));
    attributes.addExtension(new SMIMECapabilities(new String[] {"1.2.643.2.2.21"}));
    attributes.addExtension(new SubjectSignTool("СКЗИ"));
    attributes.addExtension(new IssuerSignTool(Arrays.asList("СКЗИ УЦ", "УЦ")));
    attributes.addExtension(new CertificateTemplate(CertificateTemplate.DEFAULT_USER_TEMPLATE));
    attributes.addExtension(new Extension(Extensions.SUB_KEY_IDENTIFIER, false, SubjectKeyIdentifier.create(new byte[] {1, 2, 3})));
    attributes.addExtension(new Extension(Extensions.ATH_KEY_IDENTIFIER, false,
        AuthorityKeyIdentifier.create(new byte[] {4, 5, 6}, new Name("CN=CA"), new byte[] {7, 8})));
    // Signature algorithm with no parameters; only its OID is read back later.
    request.getAlgorithmIdentifier().setAlgorithmIdentifier("1.2.643.2.2.3", null);
    request.setSignature(new byte[] {9, 9, 9});
    return request.serialize();
  }

  /**
   * Printable form of the element at the given index, used here to read OIDs.
   */
  private static String oid(Sequence seq, int index) {
    return seq.get(index).toPrintableString();
  }

  @Test
  public void buildsRequest() throws Exception {
    // The whole output parses as one top-level Sequence at offset 0: request info, signature
    // algorithm, signature.
    Sequence request = new Sequence(buildRequest(), 0);

    assertEquals(3, request.size());
    Sequence info = (Sequence) request.get(0);
    assertEquals("0", info.get(0).toPrintableString());
    // The subject name holds one Set per RDN, four for the four components in the RDN string.
    Sequence name = (Sequence) info.get(1);
    assertEquals(4, name.size());
    assertEquals("1.2.643.3.131.1.1", oid((Sequence) ((Set) name.get(0)).get(0), 0));
    // Type 19 is the universal PrintableString tag, so this RDN's value is not written as
    // UTF8String.
    assertEquals(19, ((Sequence) ((Set) name.get(1)).get(0)).get(1).getType());
    Sequence spki = (Sequence) info.get(2);
    // Element 0 of the key info is the algorithm identifier. Its field 1 is the parameter
    // sequence, whose second OID must be the second one passed to setSubjectPublicKeyInfo.
    assertEquals("1.2.643.2.2.30.1", oid((Sequence) ((Sequence) spki.get(0)).get(1), 1));
    // Attributes sit in a context-specific container, and their OIDs must come out in the order of
    // the add calls.
    ContextSpecific attributes = (ContextSpecific) info.get(3);
    String[] oids = new String[attributes.size()];
    for (int i = 0; i < oids.length; i++)
      oids[i] = oid((Sequence) attributes.get(i), 0);
    // Five attributes despite eleven add calls: all seven addExtension calls land in the single
    // certificate-extension attribute checked next.
    assertArrayEquals(new String[] {Attributes.OID_OS_VERSION, Attributes.OID_CLIENT_INFORMATION,
        Attributes.OID_ENROLLMENT_NAME_VALUE_PAIR, Attributes.OID_ENROLLMENT_CSP_PROVIDER,
        Attributes.OID_CERTIFICATE_EXTENSION}, oids);
    // Attribute 4 is that extension attribute. Its field 1 is a Set, and the Set's first value is
    // the Extensions sequence.
    Sequence extensions = (Sequence) ((Set) ((Sequence) attributes.get(4)).get(1)).get(0);
    assertEquals(7, extensions.size());
    assertEquals("2.5.29.15", oid((Sequence) extensions.get(0), 0));
    // Field 1 of the key-usage extension is a BOOLEAN critical flag, printed as true.
    assertEquals("true", ((Sequence) extensions.get(0)).get(1).toPrintableString());
    // For the fifth extension, the certificate template, field 1 is already the value octet string
    // printed as hex, so no critical flag is written for it.
    assertEquals("301006082A850302022E0008020101020100", ((Sequence) extensions.get(4)).get(1).toPrintableString());
    assertEquals("1.2.643.2.2.3", oid((Sequence) request.get(1), 0));
    // The signature BIT STRING prints as the hex of the three bytes given to setSignature.
    assertEquals("090909", request.get(2).toPrintableString());

    // A request holding only a subject Name, with no key, attributes or signature, still
    // serializes.
    PKCS10 other = new PKCS10();
    other.getCertificationRequestInfo().setRDNs(new Name("CN=Петров,O=Welrelix"));
    Sequence otherName = (Sequence) ((Sequence) new Sequence(other.serialize(), 0).get(0)).get(1);
    // Name.toString quotes every value and lists components in reverse of the order written, O
    // before CN.
    assertEquals("O=\"Welrelix\",CN=\"Петров\"", new Name(otherName).toString());
  }

  @Test
  public void createdAuthorityKeyIdentifierReadsBack() throws Exception {
    // Built from key id, issuer name and serial; each getter must return its input, with the
    // issuer printed in the same reversed, quoted form as other names.
    AuthorityKeyIdentifier identifier = AuthorityKeyIdentifier.create(new byte[] {4, 5, 6}, new Name("CN=CA,O=Welrelix"), new byte[] {7, 8});

    assertArrayEquals(new byte[] {4, 5, 6}, identifier.getIdentifier());
    assertEquals("O=\"Welrelix\",CN=\"CA\"", identifier.getAuthorityCertIssuer().toString());
    assertArrayEquals(new byte[] {7, 8}, identifier.getAuthorityCertSerialNumber());
  }

  @Test
  public void readsRequest() throws Exception {
    // Parses buildRequest's bytes through the PKCS10 constructor, so values are checked via typed
    // getters rather than raw positions.
    PKCS10 request = new PKCS10(buildRequest());
    CertificationRequestInfo info = request.getCertificationRequestInfo();

    assertEquals(0, info.getVersion().asInteger());
    // All four RDNs come back, in reverse of the setRDNs string.
    assertEquals("INN=\"007712345678\",C=\"RU\",O=\"Welrelix\",CN=\"Иванов Иван\"", info.getName().toString());
    assertArrayEquals(KEY, info.getSubjectPublicKeyInfo().getPublicKey().getKey());
    // The first public-key parameter OID; buildsRequest checked the second.
    assertEquals("1.2.643.2.2.35.1", info.getSubjectPublicKeyInfo().getAlgorithmIdentifier().getParameters().get(0).toPrintableString());
    Attributes attributes = info.getAttributes();
    // getOSVersion returns the whole attribute. Field 1 is its value Set, and the version string
    // is that Set's first element.
    assertEquals("6.1.7601.2", ((Set) attributes.getOSVersion().get(1)).get(0).toPrintableString());
    ClientInformation client = attributes.getClientInformation();
    // Constructed values print as their children joined by ", ", so the four client-information
    // fields come out as one line.
    assertEquals("5, host, user, certreq.exe", client.get(1).toPrintableString());
    EnrollmentCSP csp = attributes.getEnrollmentCSP();
    // The CSP's byte array prints as hex, 0102 for {1, 2}.
    assertEquals("1, Crypto CSP, 0102", csp.get(1).toPrintableString());
    Extensions extensions = attributes.getExtensions();
    // getKeyUsage returns only the bit bytes, without the unused-bit count.
    assertArrayEquals(new byte[] {(byte) 0xF0}, extensions.getKeyUsage());
    assertEquals("СКЗИ", extensions.getExtension(Extensions.SUBJECT_SIGN_TOOL).toPrintableString());
    // The two issuer tool names are joined with ", " like any constructed value.
    assertEquals("СКЗИ УЦ, УЦ", extensions.getExtension(Extensions.ISSUER_SIGN_TOOL).toPrintableString());
    assertArrayEquals(new byte[] {1, 2, 3}, extensions.getSubjectKeyIdentifier().getIdentifier());
    assertArrayEquals(new byte[] {4, 5, 6}, extensions.getAuthorityKeyIdentifier().getIdentifier());
    assertEquals("CN=\"CA\"", extensions.getAuthorityKeyIdentifier().getAuthorityCertIssuer().toString());
    assertEquals("1.2.643.2.2.3", request.getAlgorithmIdentifier().getAlgorithm().toPrintableString());
    assertArrayEquals(new byte[] {9, 9, 9}, request.getSignature().getBitString());

    // newDocument comes from CertificateTest; serialize(doc) appends the request under a root
    // element named PKCS10.
    Document doc = newDocument();
    request.serialize(doc);
    assertEquals("PKCS10", doc.getDocumentElement().getNodeName());
    // The second UTF8String element in document order holds the subject's CN text.
    assertEquals("Иванов Иван", doc.getElementsByTagName("UTF8String").item(1).getTextContent());
    assertTrue(doc.getElementsByTagName("PublicKey").item(0).getTextContent().startsWith("010203"));
    // For OSVersion, KeyUsage and SubjectSignTool, the text checked is on the element's last
    // child. The KeyUsage text is the full BIT STRING encoding traced in buildRequest.
    assertEquals("6.1.7601.2", doc.getElementsByTagName("OSVersion").item(0).getLastChild().getTextContent());
    // Each of these attributes appears as exactly one element of its own name.
    assertEquals(1, doc.getElementsByTagName("ClientInformation").getLength());
    assertEquals(1, doc.getElementsByTagName("EnrollmentCSP").getLength());
    assertEquals("030204F0", doc.getElementsByTagName("KeyUsage").item(0).getLastChild().getTextContent());
    assertEquals("0C08D0A1D09AD097D098", doc.getElementsByTagName("SubjectSignTool").item(0).getLastChild().getTextContent());
  }

  @Test
  public void refusesRequestWithoutInfoAndKeepsMisshapedAttributes() throws Exception {
    // A Sequence holding only an OID has no request-info sequence, so the constructor must throw
    // Asn1ExtException with its fixed structure message.
    Sequence notInfo = new Sequence();
    notInfo.add(new ObjectIdentifier("1.2.3"));
    try {
      new PKCS10(notInfo.serialize());
      fail("accepted");
    } catch (Asn1ExtException x) {
      assertEquals("Неверная структура PKCS#10 данных.", x.getMessage());
    }

    // unsigned, then with a NULL in place of the algorithm: what is absent or mistyped stays null
    PKCS10 unsigned = new PKCS10();
    unsigned.getCertificationRequestInfo().setRDNs("CN=A");
    unsigned.getCertificationRequestInfo().setSubjectPublicKeyInfo("1.2.643.2.2.19", new String[] {"1.2.643.2.2.35.1"}, KEY);
    unsigned.getAlgorithmIdentifier().setAlgorithmIdentifier("1.2.643.2.2.3", null);
    // Round trip without setSignature: the algorithm comes back and the signature reads as null.
    PKCS10 read = new PKCS10(unsigned.serialize());
    assertEquals("1.2.643.2.2.3", read.getAlgorithmIdentifier().getAlgorithm().toPrintableString());
    assertNull(read.getSignature());
    // PKCS10 can be edited by position. Slot 1 is the signature algorithm, overwritten here with
    // NULL before re-encoding.
    unsigned.set(1, new Null());
    unsigned.setSignature(new byte[] {9});
    read = new PKCS10(unsigned.serialize());
    // A NULL where the algorithm identifier belongs is not refused: the getter returns null while
    // the signature still reads back.
    assertNull(read.getAlgorithmIdentifier());
    assertArrayEquals(new byte[] {9}, read.getSignature().getBitString());

    // Three attributes whose value is an IA5String instead of the Set the typed attribute classes
    // expect.
    Attributes built = new Attributes();
    for (String oid : new String[] {Attributes.OID_OS_VERSION, Attributes.OID_CLIENT_INFORMATION, Attributes.OID_ENROLLMENT_CSP_PROVIDER}) {
      Sequence attribute = new Sequence();
      attribute.add(new ObjectIdentifier(oid));
      attribute.add(new IA5String("not a set"));
      built.add(attribute);
    }
    // Re-read as a context-specific container at offset 0, the form Attributes is parsed from.
    Attributes parsed = new Attributes(new ContextSpecific(built.serialize(), 0));
    // Mistyped attributes are not wrapped in their typed classes, but getAttribute still returns
    // them.
    assertFalse(parsed.getAttribute(Attributes.OID_OS_VERSION) instanceof OSVersion);
    assertFalse(parsed.getAttribute(Attributes.OID_CLIENT_INFORMATION) instanceof ClientInformation);
    assertFalse(parsed.getAttribute(Attributes.OID_ENROLLMENT_CSP_PROVIDER) instanceof EnrollmentCSP);
    // The raw value stays reachable as field 1.
    assertEquals("not a set", parsed.getAttribute(Attributes.OID_CLIENT_INFORMATION).get(1).toPrintableString());
  }
}
