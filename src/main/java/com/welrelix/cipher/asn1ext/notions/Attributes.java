/*
 * Holds a context-specific collection of attribute SEQUENCEs, each an OID followed by a SET of
 * values. The ContextSpecific constructor replaces attributes it recognizes by OID with typed
 * objects, and wraps an extensions value in Extensions. The typed getters then find an attribute
 * by OID and cast it, so they depend on that replacement or on the add methods that create the
 * typed objects. Builder methods append new attributes, or reuse an existing one through
 * addAttribute. Static helpers search any context-specific or SET container by OID.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.ContextSpecific;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.Quantum;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.Set;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

import java.util.Iterator;

import org.w3c.dom.Element;

public class Attributes extends ContextSpecific {

    /**
     * These are matched against the printable OID strings returned by getObjectIdentifier.
     */
    public static final String
        OID_OS_VERSION                      = "1.3.6.1.4.1.311.13.2.3"
       ,OID_CLIENT_INFORMATION              = "1.3.6.1.4.1.311.21.20"
       ,OID_REQUEST_EXTENSION               = "1.2.840.113549.1.9.14"
       ,OID_CERTIFICATE_EXTENSION           = "1.3.6.1.4.1.311.2.1.14"
       ,OID_ENROLLMENT_CSP_PROVIDER         = "1.3.6.1.4.1.311.13.2.2"
       ,OID_CONTENT_TYPE                    = "1.2.840.113549.1.9.3"
       ,OID_SIGNING_TIME                    = "1.2.840.113549.1.9.5"
       ,OID_MESSAGE_DIGEST                  = "1.2.840.113549.1.9.4"
       ,OID_TIMESTAMP                       = "1.2.840.113549.1.9.16.2.14"
       ,OID_CERT_TYPE                       = "1.3.6.1.4.1.311.20.2"
       ,OID_ENROLLMENT_NAME_VALUE_PAIR      = "1.3.6.1.4.1.311.13.2.1"
    ;

    public Attributes(byte tagNumber) {
        super(tagNumber);
    }

    public Attributes() {
    }

    /**
     * Создает коллекцию атрибутов из набора Sequence-элементов
     * @param attributes набор атрибутов, может быть null
     */
    public Attributes(Set attributes) {
        // Elements that are not SEQUENCEs are skipped; each of the others is wrapped in an
        // Attribute.
        if(attributes != null)
            for(int i = 0; i < attributes.size(); i++) {
                if(attributes.get(i) instanceof Sequence)
                    add(new Attribute((Sequence)attributes.get(i)));
            }
    }

    public Attributes(byte[] data) throws Asn1Exception {
        // Parses from offset 0 without the typed replacement done by the ContextSpecific
        // constructor.
        super(data, 0);
    }

    public Attributes(ContextSpecific contextSpecific) throws Asn1Exception {
        super(contextSpecific);

        // Only SEQUENCE elements (tag 48) are examined. A recognized attribute is replaced at the
        // same index, so the order is kept. Extensions are changed inside the attribute's value
        // SET instead, and unknown OIDs stay as decoded.
        for(int i = 0; i < size(); i++)
            if(get(i).getType() == 48) {
                Sequence seq = (Sequence)get(i).asType();
                String oid = getObjectIdentifier(seq);

                if(OID_OS_VERSION.equals(oid))
                    set(i, OSVersion.create(seq));
                else if(OID_CLIENT_INFORMATION.equals(oid))
                    set(i, ClientInformation.create(seq));
                else if(OID_CERTIFICATE_EXTENSION.equals(oid) || OID_REQUEST_EXTENSION.equals(oid))
                    createExtensions(seq);
                else if(OID_ENROLLMENT_CSP_PROVIDER.equals(oid))
                    set(i, EnrollmentCSP.create(seq));
            }
    }

    /**
     * Returns null when no attribute has this OID. The cast requires that the attribute was
     * replaced by OSVersion, either in the ContextSpecific constructor or by addOSVersion.
     */
    public OSVersion getOSVersion() {
        OSVersion osVersion = null;
        Sequence  attribute = getAttribute(OID_OS_VERSION);

        if(attribute != null)
            osVersion = (OSVersion)attribute;

        return osVersion;
    }

    public ClientInformation getClientInformation() {
        ClientInformation clientInformation = null;
        Sequence          attribute         = getAttribute(OID_CLIENT_INFORMATION);

        if(attribute != null)
            clientInformation = (ClientInformation)attribute;

        return clientInformation;
    }

    /**
     * The certificate-extension OID is looked up first and the request-extension OID is used as a
     * fallback. The first SET value is returned only if it is already an Extensions object, as
     * produced by createExtensions; otherwise the result is null.
     */
    public Extensions getExtensions() {
        Extensions extensions = null;
        Sequence   extension  = getAttribute(OID_CERTIFICATE_EXTENSION);

        if(extension == null)
            extension = getAttribute(OID_REQUEST_EXTENSION);

        if(extension != null && extension.size() > 1 && extension.get(1).getType() == 49) {
            Set values = (Set) extension.get(1).asType();
            if(values.size() > 0 && values.get(0) instanceof Extensions)
                extensions = (Extensions) values.get(0);
        }

        return extensions;
    }

    public EnrollmentCSP getEnrollmentCSP() {
        EnrollmentCSP enrollmentCSP = null;
        Sequence      attribute     = getAttribute(OID_ENROLLMENT_CSP_PROVIDER);

        if(attribute != null)
            enrollmentCSP = (EnrollmentCSP)attribute;

        return enrollmentCSP;
    }


    /**
     * A linear search where the first match wins. Every element is cast to Sequence. Elements
     * without a leading OID give null from getObjectIdentifier and never match, and a null oid
     * argument throws NullPointerException.
     */
    public Sequence getAttribute(String oid) {
        Sequence attribute = null;

        for(int i = 0; i < size() && attribute == null; i++) {
            if(oid.equals(getObjectIdentifier((Sequence) get(i))))
                attribute = (Sequence)get(i);
        }

        return attribute;
    }

    /**
     * Gets or creates the attribute and returns its value SET for the caller to fill. An existing
     * attribute whose index 1 is not a SET (tag 49) is rejected, and the OID is passed as the
     * message argument.
     */
    public Set addAttribute(String oid) throws Asn1ExtException {
        Sequence attributeSeq = getAttribute(oid);

        if(attributeSeq == null) {
            attributeSeq = new Sequence(2);
            attributeSeq.set(0, new ObjectIdentifier(oid));
            Set value = new Set();
            attributeSeq.set(1, value);
            this.add(attributeSeq);
            return value;
        }
        else if(attributeSeq.size() >= 2 && attributeSeq.get(1).getType() == 49)
            return (Set)attributeSeq.get(1).asType();
        else
            throw new Asn1ExtException("Неверная структура атрибута %1.", oid);
    }

    /**
     * The value is added only when the attribute is new. For an existing attribute the SET is
     * returned unchanged, and the caller must add the value.
     */
    public Set addAttribute(String oid, Quantum attributeValue) throws Asn1ExtException {
        Sequence attributeSeq = getAttribute(oid);

        if(attributeSeq == null) {
            attributeSeq = new Sequence(2);
            attributeSeq.set(0, new ObjectIdentifier(oid));
            Set value = new Set();
            value.add(attributeValue);
            attributeSeq.set(1, value);
            this.add(attributeSeq);
            return value;
        }
        else if(attributeSeq.size() >= 2 && attributeSeq.get(1).getType() == 49)
            return (Set)attributeSeq.get(1).asType();
        else
            throw new Asn1ExtException("Неверная структура атрибута %1.", oid);
    }

    @Override
    public byte[] serialize() throws Asn1Exception {
        return super.serialize();
    }

    /**
     * Рекурсивное преобразование структуры элемента в Element
     *
     * @param parent - XML элемент, являющийся родительским для преобразуемого
     * @throws Asn1Exception - ошибка формата asn.1
     */
    @Override
    public void serialize(Element parent) throws Asn1Exception {
        // Wraps all children in one element named "ContextSpecific" and serializes them in order.
        Element e = createChild(parent, "ContextSpecific", null);

        for(int i = 0; i < size() ; i++)
            get(i).serialize(e);
    }

    public void addOSVersion(String version) throws Asn1Exception {
        this.add(new OSVersion(version));
    }

    public void addClientInformation(int clientId, String machineName, String userName, String processName) throws Asn1Exception {
        this.add(new ClientInformation(clientId, machineName, userName, processName));
    }

    public void addNameValuePair(Name name) throws Asn1Exception {
        this.add(new NameValuePair(name));
    }

    /**
     * All extensions collect in a single SEQUENCE held as the first value of the
     * certificate-extension attribute. The first call creates it, so two calls give {OID,
     * SET{SEQUENCE{ext1, ext2}}}.
     */
    public void addExtension(Sequence extension) throws Asn1ExtException {
        Set attr = addAttribute(OID_CERTIFICATE_EXTENSION);

        Sequence extn;
        if(attr.size() == 0) {
            extn = new Sequence();
            attr.add(extn);
        } else
            extn = (Sequence) attr.get(0).asType();

        extn.add(extension);
    }

    /**
     * Добавляет атрибут EnrollmentCSP: тип ключа, имя провайдера и подпись
     */
    public void addEnrollmentCSP(int keySpec, String name, byte[] signature) throws Asn1Exception {
        add(new EnrollmentCSP(keySpec, name, signature));
    }

    /**
     * Returns null for an empty sequence or when element 0 is not an OID.
     */
    private String getObjectIdentifier(Sequence attribute) {
        String oid = null;

        if(attribute.size() > 0 && attribute.get(0).getType() == 6)
            oid = ((ObjectIdentifier)attribute.get(0)).toPrintableString();

        return oid;
    }

    /**
     * Changes the value SET in place, so the attribute sequence keeps its position in the
     * collection.
     */
    private void createExtensions(Sequence attribute) throws Asn1Exception {
        if(attribute.size() > 1 && attribute.get(1).getType() == 49) {
            Set val = (Set)attribute.get(1).asType();

            if(val.size() > 0 && val.get(0).getType() == 48)
                val.set(0, new Extensions((Sequence)val.get(0)));
        }
    }

    /**
     * Ищет объект Sequence по его oid
     * @param parent контейнер, в котором должен находится Sequence, ContextSpecific или Set
     * @return Sequence - если найден
     */
    public static Sequence getAttribute(Quantum parent, String oid) {
        // Only a constructed context-specific [0] parent (type -96, 0xA0) or a SET (49) is
        // searched; any other parent gives null. Unlike the instance getAttribute, a match needs
        // more than one element and an OID first.
        Sequence attribute    = null;
        int      parentType   = parent.getType();

        Iterator<Quantum> iterator = null;

                switch (parentType) {
            case -96:
                iterator = ((ContextSpecific)parent).iterator();
                break;
            case 49:
                iterator = ((Set)parent).iterator();
                break;
                }

        if(iterator != null)
            while(iterator.hasNext() && attribute == null) {
                Quantum q = iterator.next();

                if(q.getType() == 48) {
                    Sequence a = (Sequence)q.asType();

                    if(a.size() > 1 && a.get(0).getType() == 6) {
                        ObjectIdentifier attrOID = (ObjectIdentifier) a.get(0).asType();
                        if(attrOID.toPrintableString().equals(oid))
                            attribute = a;
                    }
                }
            }

        return attribute;
    }

    /**
     * Index 1 exists because the static getAttribute returns only sequences with more than one
     * element. The result is null unless that element is a SET.
     */
    public static Set getAttributeValue(Quantum parent, String oid) {
        Set attrValue = null;
        Sequence attribute = getAttribute(parent, oid);

        if(attribute != null && attribute.get(1).getType() == 49)
            attrValue = (Set)attribute.get(1).asType();

        return attrValue;
    }

}
