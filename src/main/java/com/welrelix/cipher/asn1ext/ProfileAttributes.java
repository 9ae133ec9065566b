/*
 * Collects attribute values keyed by OID, taken from a Name's relative distinguished names or
 * added one at a time. It turns them into an XML document encoded as Base64 on one line. If an OID
 * repeats, only the last value is kept.
 */
package com.welrelix.cipher.asn1ext;

import com.welrelix.cipher.asn1ext.notions.Name;
import com.welrelix.cipher.asn1ext.notions.RelativeDistinguishedName;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import ru.argosgrp.cryptoservice.utils.IOUtil;

public class ProfileAttributes {

    private static final String EOL = new String(new char[]{ 0x0d, 0x0a });
    private Map<String, String> attributes = new HashMap<String, String>();

    public ProfileAttributes() {

    }

    public ProfileAttributes(Name name) throws Asn1ExtException {
        for (int i=0; i<name.size(); i++) {
            RelativeDistinguishedName rdn = name.getRDN(i);
            attributes.put(rdn.getOID(), rdn.getAttributeValue());
        }
    }

    public void addAttribute(String oid, String value) {
        attributes.put(oid, value);
    }

    public String serialize() throws UnsupportedEncodingException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>").append(EOL);
        xml.append("<ProfileAttributes>").append(EOL);
        // HashMap iteration order decides the order of the Attribute elements, and it need not
        // match insertion order.
        for (Map.Entry<String,String> e : attributes.entrySet()) {
            String oid = e.getKey();
            // escape markup characters so the value stays inside the attribute
            String value = e.getValue().replace("&", "&amp;").replace("<", "&lt;").replaceAll("\"", "&quot;");
            xml.append("  <Attribute ").
                    append("Oid=\"").append(oid).append("\" Value=\"").append(value).append("\" />").
                    append(EOL);
        }
        xml.append("</ProfileAttributes>");
        // Encodes the XML as UTF-8 before Base64 and removes any CRLF pairs from the encoded text,
        // so the result is a single line.
        return IOUtil.encodeBase64(xml.toString().getBytes("UTF-8")).replaceAll(EOL, "");
    }


}
