/*
 * Represents a two-element SEQUENCE of an OID and a value, checked on decoding and kept in fields
 * so it can be read and compared.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.Quantum;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

public class AttributeTypeValue extends Sequence {

    private ObjectIdentifier identifier = null;
    private Quantum          attributeValue = null;

    public AttributeTypeValue(Sequence sequence) throws Asn1ExtException {
        super(sequence);

        // At least two elements with an OID first are required; any elements after index 1 are
        // kept but ignored.
        if(size() < 2)
            throw new Asn1ExtException("Неверная структура attribute type value.");

        if(get(0).getType() != 6)
            throw new Asn1ExtException("Неверная структура attribute type value.");

        identifier      = (ObjectIdentifier)get(0);
        attributeValue  = get(1);
    }

    public AttributeTypeValue(String identifier, Quantum attributeValue) {
        super(2);
        this.set(0, this.identifier = new ObjectIdentifier(identifier));
        this.attributeValue = attributeValue;
        this.set(1, attributeValue);
    }

    public ObjectIdentifier getObjectIdentifier() {
        return identifier;
    }

    public Quantum getAttributeValue() {
        return attributeValue;
    }

    /**
     * This overloads equals rather than overriding Object.equals, so it is chosen only when the
     * argument's static type is AttributeTypeValue. It compares the OID and the value with their
     * own equals, and a null argument throws NullPointerException.
     */
    public boolean equals(AttributeTypeValue attributeTypeValue) {
        return attributeTypeValue.getObjectIdentifier().equals(getObjectIdentifier()) && attributeTypeValue.getAttributeValue().equals(getAttributeValue());
    }

}
