/*
 * Builds or reads an attribute, which is a SEQUENCE of an OID and a SET of values, and keeps the
 * OID and the first value in fields.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.Quantum;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.Set;

public class Attribute extends Sequence {

    private ObjectIdentifier attributeOid;
    private Quantum attributeValue;

    public Attribute(String attributeOid, Quantum attributeValue) throws Asn1Exception {
        super(2);
        this.set(0, this.attributeOid = new ObjectIdentifier(attributeOid));
        // The single value is wrapped in a new SET, as the attribute layout requires.
        Set value = new Set();
        this.set(1, value);
        this.attributeValue = attributeValue;
        value.add(attributeValue);
    }

    public Attribute(Sequence sequence) {
        // The sequence is not checked: element 0 is cast to ObjectIdentifier and element 1 to Set.
        // Any values after the first stay in the sequence but getAttributeValue does not return
        // them.
        super(sequence);

        attributeOid    = (ObjectIdentifier) sequence.get(0);
        attributeValue  = ((Set)sequence.get(1)).get(0);
    }

    public ObjectIdentifier getAttributeOid() {
        return attributeOid;
    }

    public Quantum getAttributeValue() {
        return attributeValue;
    }
}
