/*
 * Represents an OS-version attribute: a SEQUENCE of an OID and a SET OF holding one IA5String. The
 * public constructor builds one, and create decodes one, returning the input unchanged when the
 * layout check fails.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.IA5String;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.SetOf;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

/**
 * OS Version
 */
public class OSVersion extends Sequence {
    public OSVersion(String osVersion) throws Asn1Exception {
        super(2);

        this.set(0, new ObjectIdentifier(Attributes.OID_OS_VERSION));

        SetOf<IA5String> set1 = new SetOf<IA5String>(1);
        this.set(1, set1);
        set1.setOf(0, new IA5String(osVersion));
    }

    /**
     * Checks only the shape: at least two elements, an OID (tag 6) then a SET (tag 49); the set's
     * contents are not inspected.
     */
    private OSVersion(Sequence sequence) throws Asn1ExtException {
        super(sequence);

        if (this.size() < 2)
            throw new Asn1ExtException("Неверная структура данных OS Version.");
        if (this.get(0).getType() != 6)
            throw new Asn1ExtException("Неверная структура данных OS Version.");
        if (this.get(1).getType() != 49)
            throw new Asn1ExtException("Неверная структура данных OS Version.");
    }

    /**
     * Every exception from the check is caught, so the declared Asn1ExtException is never thrown
     * here, and callers get the original sequence back on failure.
     */
    public static Sequence create(Sequence sequence) throws Asn1ExtException {
        Sequence result = null;
        try {
            result = new OSVersion(sequence);
        } catch (Exception x) {
            result = sequence;
        }
        return result;
    }
}
