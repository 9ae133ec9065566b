package com.welrelix.cipher.asn1ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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

  static byte[] resource(String name) throws Exception {
    try (InputStream is = CertificateTest.class.getResourceAsStream("/" + name)) {
      return is.readAllBytes();
    }
  }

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
    assertEquals(BigInteger.valueOf(0x1234), info.getSerialNumber().intValue());
    assertEquals("1.2.840.113549.1.1.11", info.getAlgorithmIdentifier().getAlgorithm().toPrintableString());
    assertEquals("CN=\"Test CA\",O=\"Welrelix\",C=\"RU\"", info.getSubject().toString());
    assertEquals("Welrelix", cert.getIssuerRDN("2.5.4.10").getAttributeValue());
    assertEquals(Instant.parse("2026-12-17T20:44:52Z"), info.getValidity().getNotBefore().toInstant());
    assertEquals(Instant.parse("2036-12-14T20:44:52Z"), info.getValidity().getNotAfter().toInstant());
    assertEquals("1.2.840.113549.1.1.1", info.getPublicKeyIdentifiers().getAlgorithm().toPrintableString());
    RSAPublicKey key = (RSAPublicKey) info.getSubjectPubKeyInfo().get(1);
    assertEquals(new BigInteger("65537"), new com.welrelix.asn1.Integer(key.getKeyParam(), 0).intValue());
    assertEquals(1024, new com.welrelix.asn1.Integer(key.getKey(), 0).intValue().bitLength());
    assertTrue(info.getExtensions().isBasicConstraints_cA());
    assertEquals(128, cert.getSignature().getBitString().length);
  }
}
