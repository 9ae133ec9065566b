/*
 * Holds a public key stored in a BIT STRING whose content is itself an encoded OCTET STRING. One
 * constructor wraps raw key bytes into that form, the other parses it out of an existing BIT
 * STRING, and getKey returns the inner bytes.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.BitString;
import com.welrelix.asn1.OctetString;

import org.w3c.dom.Element;

public class PublicKey extends BitString {

    private OctetString publicKeyValue = null;

    public PublicKey(byte[] pKey) {
        publicKeyValue = new OctetString(pKey);
        this.value = publicKeyValue.serialize();
    }

    public PublicKey(BitString publicKey) throws Asn1Exception {
        super(publicKey);
        byte[] content = publicKey.getBitString();
        // Content shorter than 66 bytes is copied into a zero-filled 66-byte buffer before
        // parsing; for example, 40 bytes of content become 40 data bytes followed by 26 zero
        // bytes.
        if (content.length < 66) {
            content = new byte[66];
            System.arraycopy(publicKey.getBitString(), 0, content, 0, publicKey.getBitString().length);
        }

        publicKeyValue = new OctetString(content, 0);
    }

    public byte[] getKey() {
        return publicKeyValue.getOctetString();
    }

    @Override
    public void serialize(Element parent) throws Asn1Exception {
        if (publicKeyValue != null) {
            Element e = createChild(parent, this.getClass().getSimpleName(), null);
            e.setAttribute("unusedbits", "" + getUnusedbits());
            publicKeyValue.serialize(e);
        } else 
            serialize(parent);
    }
}
