/*
 * Extension value for the authority key identifier: an OCTET STRING whose content is the DER
 * encoding of an inner SEQUENCE holding a key identifier, an optional issuer name and an optional
 * serial number. create encodes the three parts. Each getter decodes the inner SEQUENCE on first
 * use into a field shared by all three getters and caches what it finds.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.ContextDefine;
import com.welrelix.asn1.ContextSpecific;
import com.welrelix.asn1.OctetString;
import com.welrelix.asn1.Sequence;

public class AuthorityKeyIdentifier extends OctetString {

    /**
     * Decoded lazily by whichever getter runs first, then reused by the others.
     */
    private Sequence
         seq                        = null;

    private byte
         keyIdentifier[]            = null
        ,authorityCertSerialNumber[]= null
    ;
    private Name
         authorityCertIssuer        = null
    ;

    public AuthorityKeyIdentifier(OctetString oString) throws Asn1Exception {
        super(oString);
    }

    /**
     * The key identifier always goes in slot 0. The issuer is nested in two context-specific
     * layers, and the serial number, if present, is appended last. The result is the encoded
     * sequence wrapped in an OctetString.
     */
    public static AuthorityKeyIdentifier create(byte[] keyIdentifier, Name authorityCertIssuer, byte[] authorityCertSerialNumber) throws Asn1Exception {
        Sequence sequence = new Sequence(1);

        sequence.set(0, new ContextDefine(keyIdentifier));

        if(authorityCertIssuer != null) {
            ContextSpecific context = new ContextSpecific();

            context.add(new ContextSpecific());

            ((ContextSpecific)context.get(0)).add(authorityCertIssuer);
            sequence.add(context);
        }

        if(authorityCertSerialNumber != null)
            sequence.add(new ContextDefine(authorityCertSerialNumber));

        return new AuthorityKeyIdentifier(new OctetString(sequence.serialize()));
    }

    public byte[] getIdentifier() throws Asn1Exception {

        // A null result is not cached, so the inner sequence is checked again on each call.
        if(keyIdentifier == null) {

            if(seq == null)
                seq = new Sequence(getOctetString(), 0);

            if(seq.size() > 0 && seq.get(0).isContextDefine()) {
                ContextDefine kI = (ContextDefine)seq.get(0);
                keyIdentifier = kI.getContext();
            }
        }

        return keyIdentifier;
    }

    public Name getAuthorityCertIssuer() throws Asn1Exception {

        if(authorityCertIssuer == null) {

            if(seq == null)
                seq = new Sequence(getOctetString(), 0);

            // The issuer is read only from index 1, through two context-specific layers down to a
            // SEQUENCE.
            if(seq.size() > 1 && seq.get(1).isContextSpecific()) {
                ContextSpecific cs1 = (ContextSpecific)seq.get(1);

                if(cs1.size() > 0 && cs1.get(0).isContextSpecific()) {
                    ContextSpecific cs2 = (ContextSpecific)cs1.get(0);

                    if(cs2.size() > 0 && cs2.get(0).getType() == 48)
                        authorityCertIssuer = new Name((Sequence)cs2.get(0));
                }
            }
        }

        return authorityCertIssuer;
    }

    public byte[] getAuthorityCertSerialNumber() throws Asn1Exception {

        if(authorityCertSerialNumber == null) {

            if(seq == null)
                seq = new Sequence(getOctetString(), 0);

            // The serial is taken from the last element. For {keyId, serial} the last element is
            // index 1, which gives the serial. With only a keyId the size is 1, so the result is
            // null.
            if(seq.size() > 1 && seq.get(seq.size() - 1).isContextDefine()) {
                ContextDefine cs = (ContextDefine)seq.get(seq.size() - 1);
                authorityCertSerialNumber = cs.getContext();
            }
        }

        return authorityCertSerialNumber;
    }
}
