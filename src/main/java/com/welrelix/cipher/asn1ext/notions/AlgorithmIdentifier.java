/*
 * Wraps an ASN.1 AlgorithmIdentifier SEQUENCE, which holds an OBJECT IDENTIFIER and an optional
 * parameters element, and writes it out as XML. It can be built from an OID string and a parameter
 * array, or checked against a decoded stream or sequence, which must start with an OID. When
 * element 1 is a SEQUENCE it is also kept in the parameters field. serialize writes the algorithm
 * id, its name looked up in OIDLib and the encoded parameters under one signature-algorithm
 * element.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.Null;
import com.welrelix.asn1.OIDLib;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.OctetString;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;

public class AlgorithmIdentifier extends Sequence {

    // Идентификатор алгоритма - OBJECT IDENTIFIER
    // Параметры - НЕ ОБЯЗАТЕЛЬНО

    private Sequence parameters; // Напрамер NULL, или ObjectIdentifier, список ОИД или другое...

    public AlgorithmIdentifier() {
        // No OID is placed here, so setAlgorithmIdentifier must fill slot 0 before getAlgorithm or
        // serialize is used.
        super(2);
    }

    public AlgorithmIdentifier(byte type, InputStream inputStream) throws Asn1Exception, IOException {
        super(type, inputStream);
        // Tag 6 is OBJECT IDENTIFIER; a missing or different first element is rejected.
        if(size() >= 1 && get(0).getType() == 6) {
            // Tag 48 is SEQUENCE; other parameter types are kept only as raw elements.
            if(size() > 1 && get(1).getType() == 48)
                parameters = (Sequence)get(1).asType();
        } else
            throw new Asn1ExtException("Неверная структура идентификатора алгоритма.");
    }

    public AlgorithmIdentifier(String algorithmIdentifier, Object[] parameters) {
        // One slot when there are no parameters and two otherwise, so that setAlgorithmIdentifier
        // can set index 1.
        super(parameters == null ? 1 : 2);
        setAlgorithmIdentifier(algorithmIdentifier, parameters);
    }

    public AlgorithmIdentifier(Sequence sequence) throws Asn1ExtException {
        super(sequence);

        if( size() >= 1 && get(0).getType() == 6) {
            if(size() > 1 && get(1).getType() == 48)
                parameters = (Sequence)get(1).asType();
        } else
            throw new Asn1ExtException("Неверная структура идентификатора алгоритма.");

    }

    public ObjectIdentifier getAlgorithm() {
        return (ObjectIdentifier)get(0);
    }

    /**
     * Declared final because the constructor calls it. Each parameter is mapped by type: null to
     * NULL, String to OID, byte[] to OCTET STRING, and any other type is skipped. For example,
     * {null, "1.2.3"} gives SEQUENCE { NULL, OID 1.2.3 }. With null parameters, slot 1 and the
     * field are left as they were.
     */
    public final void setAlgorithmIdentifier(String algorithmIdentifier, Object[] parameters) {
        set(0, new ObjectIdentifier(algorithmIdentifier));

        if(parameters != null) {
            this.parameters = new Sequence(parameters.length);

            for(int i = 0; i < parameters.length; i++) {
                if(parameters[i] == null)
                    this.parameters.add(new Null());
                else if(parameters[i] instanceof String)
                    this.parameters.add(new ObjectIdentifier((String)parameters[i]));
                else if(parameters[i] instanceof byte[])
                    this.parameters.add(new OctetString((byte[])parameters[i]));
            }

            set(1, this.parameters);
        }

    }

    public Sequence getParameters() {
        return parameters;
    }

    /**
     * Рекурсивное преобразование структуры элемента в Element
     *
     * @param parent  - XML элемент, являющийся родительским для преобразуемого
     * @param ns_tdis - неймспейс из которого используются тэги
     * @throws Asn1Exception - ошибка формата asn.1
     */
    public void serialize(Element parent, String ns_tdis) throws Asn1Exception {
        String
            defLang      = "ru"
           ,ns_prefix    = ""
           ,ns           = ""
        ;

        // ns_tdis has the form "prefix=uri". For "t=urn:x" the prefix is "t:" and ns is "urn:x".
        // With no '=', or '=' at position 0, both stay empty.
        int sp_indx = ns_tdis.indexOf('=');

        if(sp_indx > 0) {
            ns_prefix = ns_tdis.substring(0, sp_indx) + ":";
            ns        = ns_tdis.substring(sp_indx + 1);
        }



        Element
            signature_algorithm = createChildNS(parent, ns_tdis, "signature-algorithm", null),
            algorithm           = createChildNS(signature_algorithm, ns_tdis, "algorithm", null),
            name                = null;

        algorithm.setAttributeNS(ns,ns_prefix + "id", getAlgorithm().toPrintableString());

        // The name text comes from OIDLib for the printable OID and is tagged with the default
        // language.
        name                = createChildNS(algorithm, ns_tdis, "name", OIDLib.getOIDName(getAlgorithm().toPrintableString()));
        name.setAttribute("xml:lang", defLang);

        // The encoded parameters in hex, padded with spaces (" 0500  " for NULL); no text when
        // they are absent.
        createCDataChildNS(signature_algorithm, ns_tdis, "parameters", size() > 1 && get(1) != null ? " " + bytesToHex(get(1).serialize()) + "  " : null);
    }
}
