/*
 * Builds a non-critical S/MIME capabilities extension whose value is a SEQUENCE holding one inner
 * SEQUENCE of OBJECT IDENTIFIERs, one for each given string, in order.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.OctetString;
import com.welrelix.asn1.Sequence;

public class SMIMECapabilities extends Extension {

    public SMIMECapabilities(String[] identifiers) throws Asn1Exception {
        super(Extensions.SMIMECAPABILITIES, false, null);
        Sequence seq1 = new Sequence();
        Sequence seq2 = new Sequence(identifiers.length);
        seq1.add(seq2);
        for (int i = 0; i < identifiers.length; i++) {
            seq2.set(i, new ObjectIdentifier(identifiers[i]));
        }
        // Places the encoded outer SEQUENCE, wrapped as an OCTET STRING, into the extension's last
        // element.
        this.set(this.size() - 1, new OctetString(seq1.serialize()));
    }
}
