/*
 * Parses an RSA public key from a SEQUENCE whose first two elements must be INTEGERs, the modulus
 * and then the exponent. Both constructors go through parseContent, and each getter returns the
 * serialize output of one INTEGER.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.BitString;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

import org.w3c.dom.Element;

public class RSAPublicKey extends BitString {

    private com.welrelix.asn1.Integer publicKeyValue = null;  //Public-Key (n - an modulus)
    private com.welrelix.asn1.Integer publicKeyParam = null;  //Exponent (e - an exponent)

    /**
     * Raises Asn1ExtException if the SEQUENCE has fewer than two elements or if either of its
     * first two elements is not an INTEGER. Elements after the second are ignored.
     */
    private void parseContent(byte[] pKey) throws Asn1Exception {
        Sequence s = new Sequence(pKey, 0);
        if (s.size() < 2)
            throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", public key");
        if (!(s.get(0) instanceof com.welrelix.asn1.Integer))
            throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", public key");
        publicKeyValue = (com.welrelix.asn1.Integer) s.get(0);
        if (!(s.get(1) instanceof com.welrelix.asn1.Integer))
            throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", public key");
        publicKeyParam = (com.welrelix.asn1.Integer) s.get(1);
    }

    /**
     * Unlike the BitString constructor, this one passes nothing to the BitString superclass; it
     * only fills the two INTEGER fields.
     */
    public RSAPublicKey(byte[] pKey) throws Asn1Exception {
        parseContent(pKey);
    }

    public RSAPublicKey(BitString publicKey) throws Asn1Exception {
        super(publicKey);
        parseContent(publicKey.getBitString());
    }

    public byte[] getKey() {
        return publicKeyValue.serialize();
    }

    public byte[] getKeyParam() {
        return publicKeyParam.serialize();
    }

    /**
     * The XML child gets the unusedbits attribute and the modulus only; the exponent is not
     * written.
     */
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
