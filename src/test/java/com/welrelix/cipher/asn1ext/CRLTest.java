/*
 * Parses the crl.der fixture, checks each typed field reached through TBSCertList, then serializes
 * the CRL to a DOM document and checks its elements. The second test edits the parsed ASN.1 tree,
 * re-encodes it and expects the CRL constructor to refuse it with its fixed structure message. The
 * resource and document helpers come from CertificateTest.
 */
package com.welrelix.cipher.asn1ext;

import static com.welrelix.cipher.asn1ext.CertificateTest.newDocument;
import static com.welrelix.cipher.asn1ext.CertificateTest.resource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.notions.CRLElement;
import com.welrelix.cipher.asn1ext.notions.CRLExtensions;

import java.math.BigInteger;
import java.time.Instant;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CRLTest {

  @Test
  public void readsCrl() throws Exception {
    CRL crl = new CRL(resource("crl.der"));
    TBSCertList list = crl.getTbsCertList();

    assertEquals("CN=\"Test CA\",O=\"Welrelix\",C=\"RU\"", list.getIssuer().toString());
    assertEquals(Instant.parse("2026-12-17T20:44:57Z"), list.getThisUpdate().toInstant());
    assertEquals(Instant.parse("2027-01-16T20:44:57Z"), list.getNextUpdate().toInstant());
    List<CRLElement> revoked = list.getRevokedCertificates();
    assertEquals(2, revoked.size());
    // 0x1001 is 4097; the second entry's 0x1002 is 4098, which the XML check at the end reads back
    // in decimal.
    assertEquals(BigInteger.valueOf(0x1001), revoked.get(0).getCertSerialNumber());
    assertEquals(Instant.parse("2026-12-17T20:44:57Z"), revoked.get(0).getRevocationDate().toInstant());
    assertEquals(CRLElement.CRL_REASON.keyCompromise, revoked.get(0).getCRLReason());
    assertEquals(BigInteger.valueOf(0x1002), revoked.get(1).getCertSerialNumber());
    // The second entry carries no reason extension, so the getter yields null instead of a default
    // reason.
    assertNull(revoked.get(1).getCRLReason());
    CRLExtensions extensions = list.getCrlExtensions();
    assertEquals(BigInteger.valueOf(7), extensions.getCRLNumber());
    assertEquals((byte) 0xD6, extensions.getAthorityKeyIdentifier().getIdentifier()[0]);
    assertEquals(20, extensions.getAthorityKeyIdentifier().getIdentifier().length);
    assertNull(extensions.getCertServCAVersion());
    assertEquals("1.2.840.113549.1.1.11", crl.getAlgorithmIdentifier().getAlgorithm().toPrintableString());
    // 128 signature bytes are 1024 bits.
    assertEquals(128, crl.getSignatureValue().getBitString().length);

    Document doc = newDocument();
    crl.serialize(doc);
    assertEquals("CRL", doc.getDocumentElement().getNodeName());
    assertEquals(2, doc.getElementsByTagName("CRLElement").getLength());
    Element reason = (Element) doc.getElementsByTagName("CRLReason").item(0);
    assertEquals("keyCompromise", reason.getAttribute("name"));
    // The reason element carries the enum name as an attribute and its numeric code as text;
    // keyCompromise is code 1.
    assertEquals("1", reason.getTextContent());
    // The first child of the second CRLElement holds the serial in decimal: 0x1002 = 4096 + 2 =
    // 4098.
    assertEquals("4098", doc.getElementsByTagName("CRLElement").item(1).getFirstChild().getTextContent());
  }

  /**
   * Re-encodes the edited tree so it goes through the same byte parsing path as a file. Exceptions
   * of any other type propagate and fail the test.
   */
  private static void assertRefused(Sequence crl) throws Exception {
    try {
      new CRL(crl.serialize());
      fail("accepted");
    } catch (Asn1ExtException x) {
      assertEquals("Неверная структура CRL.", x.getMessage());
    }
  }

  @Test
  public void refusesMalformedCrl() throws Exception {
    Sequence crl = new Sequence(resource("crl.der"), 0);
    Sequence tbs = (Sequence) crl.get(0);
    // Index 5 of the to-be-signed list is the revoked list, because this fixture has version,
    // signature, issuer, thisUpdate and nextUpdate before it.
    Sequence revoked = (Sequence) tbs.get(5);
    Sequence entry = new Sequence(1);
    entry.set(0, ((Sequence) revoked.get(1)).get(0));
    // The second entry is replaced by a SEQUENCE holding only its serial, and the CRL must refuse
    // it.
    revoked.set(1, entry);
    assertRefused(crl);

    crl = new Sequence(resource("crl.der"), 0);
    // The to-be-signed SEQUENCE is replaced by the signature BIT STRING from index 2, so the
    // top-level shape no longer fits.
    crl.set(0, crl.get(2));
    assertRefused(crl);
  }
}
