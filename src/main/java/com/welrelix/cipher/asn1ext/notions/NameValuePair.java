/*
 * Builds an enrollment name-value-pair attribute: an OID followed by a SET holding one SEQUENCE of
 * two BMPStrings, which are the profile label and the serialized ProfileAttributes of a Name. The
 * Sequence constructor only wraps existing content.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.BMPString;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.Set;
import com.welrelix.cipher.asn1ext.ProfileAttributes;

import java.io.UnsupportedEncodingException;

/**
 * Name Value Pair
 */
public class NameValuePair extends Sequence {
    public NameValuePair(Sequence sequence) throws Asn1Exception {
        super(sequence);
    }

    public NameValuePair(Name name) throws Asn1Exception {
        super(2);

        this.set(0, new ObjectIdentifier(Attributes.OID_ENROLLMENT_NAME_VALUE_PAIR));

        Set set = new Set();
        this.set(1, set);

        Sequence seq = new Sequence(2);
        set.add(seq);
        seq.set(0, new BMPString("CpRaRequesterProfile"));
        try {
            // An UnsupportedEncodingException from serialization is rethrown as Asn1Exception
            // carrying its message and cause.
            seq.set(1, new BMPString((new ProfileAttributes(name)).serialize()));
        } catch (UnsupportedEncodingException x) {
            throw new Asn1Exception(x.getMessage(), x.getCause());
        }
    }
}
