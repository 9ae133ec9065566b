/*
 * Models the enrollment CSP attribute as a SEQUENCE of an OID and a SET OF holding one inner
 * SEQUENCE of key spec, BMPString name and BIT STRING signature. The public constructor builds it
 * from values; create checks a parsed sequence's first two tags and wraps it, or returns the input
 * unchanged.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.BMPString;
import com.welrelix.asn1.BitString;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.SetOf;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

/**
 * Enrollment CSP
 */
public class EnrollmentCSP extends Sequence {
    /**
     * SEQUENCE of the OID and a SET OF holding one SEQUENCE { keySpec INTEGER, name BMPString,
     * signature BIT STRING }.
     */
    public EnrollmentCSP(int keySpec, String name, byte[] signature) throws Asn1Exception {
        // Slot 0 takes the OID and slot 1 the SET OF.
        super(2);

        this.set(0, new ObjectIdentifier(Attributes.OID_ENROLLMENT_CSP_PROVIDER));

        Sequence csp = new Sequence(3);
        csp.set(0, new com.welrelix.asn1.Integer(keySpec));
        csp.set(1, new BMPString(name));
        // An unused-bits count of 0 writes every bit of the signature bytes; the count is encoded
        // as the first content octet.
        csp.set(2, new BitString(signature, (byte) 0));

        SetOf<Sequence> set1 = new SetOf<Sequence>(1);
        this.set(1, set1);
        set1.setOf(0, csp);
    }

    private EnrollmentCSP(Sequence sequence) throws Asn1ExtException {
        super(sequence);

        // The checks cover only the first two elements: tag 6 for the OID and 49 for the SET.
        if (this.size() < 2)
            throw new Asn1ExtException("Неверная структура данных Enrollment CSP.");
        if (this.get(0).getType() != 6)
            throw new Asn1ExtException("Неверная структура данных Enrollment CSP.");
        if (this.get(1).getType() != 49)
            throw new Asn1ExtException("Неверная структура данных Enrollment CSP.");
    }

    public static Sequence create(Sequence sequence) throws Asn1ExtException {
        Sequence result = null;
        // Any failure falls back to the input sequence, so callers receive either this type or the
        // original.
        try {
            result = new EnrollmentCSP(sequence);
        } catch (Exception x) {
            result = sequence;
        }
        return result;
    }
}
