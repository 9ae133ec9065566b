/*
 * Holds a subject key identifier extension value whose octets are themselves an encoded OCTET
 * STRING. create builds that double wrapping from raw identifier bytes, and getIdentifier unwraps
 * one layer and caches the result.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.OctetString;

/**
 * <div class="ssi-ru">
 * Класс дополнения Subject Key Identifier
 * </div><div class="ssi-en">
 * Class extension Subject Key Identifier
 * </div>
 */
public class SubjectKeyIdentifier extends OctetString {

    private byte[] keyIdentifier;

    public SubjectKeyIdentifier(OctetString context) throws Asn1Exception {
        super(context);
    }

    public static SubjectKeyIdentifier create(byte[] keyIdentifier) throws Asn1Exception {
        return new SubjectKeyIdentifier(new OctetString(new OctetString(keyIdentifier).serialize()));
    }

    public byte[] getIdentifier() throws Asn1Exception {
        // Decoded on the first call only; every later call returns the same array.
        if (keyIdentifier == null)
            keyIdentifier = new OctetString(getOctetString(), 0).getOctetString();
        return keyIdentifier;
    }
}
