/*
 * Models the client information attribute as a SEQUENCE of an OID and a SET OF holding one inner
 * SEQUENCE. The public constructor builds that shape from four values; create takes an already
 * parsed sequence, checks its first two tags and wraps it, or hands it back as is.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.SetOf;
import com.welrelix.asn1.UTF8String;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

/**
 * Client Information
 */
public class ClientInformation extends Sequence {
    /**
     * SEQUENCE of the OID and a SET OF holding one SEQUENCE { clientId INTEGER, machineName,
     * userName, processName UTF8String }.
     */
    public ClientInformation(int clientId, String machineName, String userName, String processName) throws Asn1Exception {
        // Two slots, filled in place: 0 holds the OID, 1 holds the SET OF.
        super(2);

        this.set(0, new ObjectIdentifier(Attributes.OID_CLIENT_INFORMATION));

        // The order clientId, machineName, userName, processName is the encoded field order.
        Sequence info = new Sequence(4);
        info.set(0, new com.welrelix.asn1.Integer(clientId));
        info.set(1, new UTF8String(machineName));
        info.set(2, new UTF8String(userName));
        info.set(3, new UTF8String(processName));

        SetOf<Sequence> set1 = new SetOf<Sequence>(1);
        this.set(1, set1);
        set1.setOf(0, info);
    }

    private ClientInformation(Sequence sequence) throws Asn1ExtException {
        super(sequence);

        // Only the first two elements are checked, so extra elements and the contents of the SET
        // pass through untouched.
        if (this.size() < 2)
            throw new Asn1ExtException("Неверная структура данных Client Information.");
        if (this.get(0).getType() != 6)
            throw new Asn1ExtException("Неверная структура данных Client Information.");
        // 6 is OBJECT IDENTIFIER and 49 is a constructed SET.
        if (this.get(1).getType() != 49)
            throw new Asn1ExtException("Неверная структура данных Client Information.");
    }

    public static Sequence create(Sequence sequence) throws Asn1ExtException {
        Sequence result = null;
        // Any exception, from the copy or from a failed check, makes the input sequence come back
        // unchanged, so the result is either a ClientInformation or the raw sequence.
        try {
            result = new ClientInformation(sequence);
        } catch (Exception x) {
            result = sequence;
        }
        return result;
    }
}
