/*
 * Tests building distinguished names from strings and from maps: key aliases, dropping unknown
 * keys, output order and RDN lookup. It also tests ProfileAttributes output, which is Base64 of
 * escaped XML. The second test checks that malformed DN strings raise Asn1ExtException with the
 * structure message.
 */
package com.welrelix.cipher.asn1ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrelix.cipher.asn1ext.notions.CertificationRequestInfo;
import com.welrelix.cipher.asn1ext.notions.Name;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class NameTest {

  @Test
  public void buildsNamesAndProfile() throws Exception {
    // Keys come in several forms: an OID. prefix, a bare OID, a short name and an unknown key. The
    // unknown pair is dropped, and the rest print in reverse order: CN, O, SNILS, C becomes C,
    // SNILS, O, CN.
    Name name = new Name("OID.2.5.4.3=Иванов,2.5.4.10=Welrelix,SNILS=12345678901,Unknown=x,C=RU");
    assertEquals("C=\"RU\",SNILS=\"12345678901\",O=\"Welrelix\",CN=\"Иванов\"", name.toString());
    assertEquals("Welrelix", name.find("2.5.4.10").getAttributeValue());
    // The SNILS key resolves to OID 1.2.643.100.3, which is typed NumericString.
    assertEquals("NumericString", name.find("1.2.643.100.3").getTypeName());
    assertNull(name.find("2.5.4.7"));

    Map<String, String> rdns = new LinkedHashMap<String, String>();
    rdns.put("CN", "Петров");
    rdns.put("1.2.643.100.1", "1027700132195");
    rdns.put("NoSuchName", "dropped");
    // From a map, the insertion order of the LinkedHashMap is kept, not reversed. The OID is
    // printed by its short name, and the unknown key is dropped.
    assertEquals("CN=\"Петров\",OGRN=\"1027700132195\"", new Name(rdns).toString());

    // serialize returns Base64, and the decoded XML must match exactly, including CRLF line ends,
    // two-space indentation and the space before />.
    String xml = new String(Base64.getDecoder().decode(new ProfileAttributes(new Name("CN=Иванов")).serialize()), StandardCharsets.UTF_8);
    assertEquals("<?xml version=\"1.0\"?>\r\n<ProfileAttributes>\r\n  <Attribute Oid=\"2.5.4.3\" Value=\"Иванов\" />\r\n</ProfileAttributes>", xml);

    ProfileAttributes profile = new ProfileAttributes();
    profile.addAttribute("2.5.4.10", "\"A&B\" <Co>");
    String encoded = profile.serialize();
    assertTrue(encoded.matches("[A-Za-z0-9+/=]+"));
    xml = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    // Quotes, ampersands and less-than signs are escaped, while > is left as it is.
    assertTrue(xml.contains("Value=\"&quot;A&amp;B&quot; &lt;Co>\""));
  }

  @Test
  public void refusesDnThatLdapSyntaxRefuses() throws Exception {
    try {
      // The second RDN has an empty attribute type.
      new Name("CN=A,=B");
      fail("accepted");
    } catch (Asn1ExtException x) {
      assertTrue(x.getMessage().startsWith("Неверная структура"));
    }
    try {
      // An RDN with no '=' must be refused the same way.
      new CertificationRequestInfo().setRDNs("CN");
      fail("accepted");
    } catch (Asn1ExtException x) {
      assertTrue(x.getMessage().startsWith("Неверная структура"));
    }
  }
}
