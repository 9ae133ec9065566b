/*
 * Decodes one revoked-certificate entry of a CRL: a serial INTEGER, a UTCTime revocation date and
 * an optional extensions SEQUENCE. Only the first entry extension is decoded. It is replaced in
 * place by an Extension, and by the inner CRLReason class when its OID is the reason code.
 * getCRLReason reads the reason back, and serialize writes the children as XML elements.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.Enumerated;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.UniversalTime;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

import java.math.BigInteger;
import java.util.Date;

import org.w3c.dom.Element;

public class CRLElement extends Sequence {

    /**
     * Holds only the first entry extension; it stays null when there are no extensions.
     */
    Extension extension = null;

    public CRLElement(Sequence sequence) throws Asn1ExtException, Asn1Exception {
        super(sequence);
        Sequence entryExtensions = null;

        // Tag 2 is INTEGER. The serial number must come first or the entry is rejected.
        if(size() >= 1 && get(0).getType() == 2)
            certSerialNumber = (com.welrelix.asn1.Integer)get(0);
        else
            throw new Asn1ExtException("Неверная структура CRL.");

        // Tag 23 is UTCTime; a missing or differently typed date is rejected with the same
        // message.
        if(size() >= 2 && get(1).getType() == 23)
            revocationDate = (UniversalTime)get(1);
        else
            throw new Asn1ExtException("Неверная структура CRL.");

        // The extensions are optional. Replacing them in place means serialize later outputs the
        // typed objects.
        if(size() > 2 && get(2).getType() == 48) {
            entryExtensions = (Sequence)get(2);

            if(entryExtensions.size() > 0 && entryExtensions.get(0).getType() == 48) {
                entryExtensions.set(0, extension = new Extension((Sequence) entryExtensions.get(0)));

                if(extension.getObjectIdentifier().equals(OID_CRL_REASON))
                    entryExtensions.set(0, extension = new CRLReason(extension));
            }
        }
    }

    private static final String OID_CRL_REASON = "2.5.29.21";

    /**
     * Each constant carries its numeric reason code. There is no constant for code 7, so
     * getReason(7) returns null.
     */
    public static enum CRL_REASON {
        unspecified			(0),
        keyCompromise		(1),
        cACompromise		(2),
        affiliationChanged	(3),
        superseded			(4),
        cessationOfOperation(5),
        certificateHold		(6),
        removeFromCRL		(8),
        privilegeWithdrawn	(9),
        aACompromise		(10);

        private int value;

        private CRL_REASON(int value) {
            this.value = value;
        }

        public int getValue() { return value; }

        /**
         * Scans the constants in order and returns null for a code that has no constant.
         */
        public static CRL_REASON getReason(int value) {
            CRL_REASON r = null;

            for(int i = 0; i < values().length && r == null; i++)
                if(values()[i].getValue() == value)
                    r = values()[i];

            return r;
        }
    }

    private com.welrelix.asn1.Integer
        certSerialNumber   = null
    ;

    public BigInteger getCertSerialNumber() {
        return certSerialNumber.intValue();
    }

    private UniversalTime
        revocationDate   	= null
    ;

    public Date getRevocationDate() throws Asn1Exception { return revocationDate.getDate(); }

    /**
     * Returns null when there is no extension, when the first extension is not a reason, or when
     * its code has no constant.
     */
    public CRL_REASON getCRLReason() {
        CRL_REASON r = null;

        if(extension != null && extension instanceof CRLReason)
            r = ((CRLReason)extension).reason;

        return r;
    }

    /**
     * Decodes the extension's OCTET STRING value as an ENUMERATED at offset 0 and maps the value
     * to CRL_REASON.
     */
    private class CRLReason extends Extension {

        private CRLReason(Extension ext) throws Asn1Exception {
            super(ext);

            Enumerated r = new Enumerated(ext.getExtnValue().getOctetString(), 0);

            this.reason = CRL_REASON.getReason(r.intValue().intValue());
        }

        private CRL_REASON reason;

        /**
         * Рекурсивное преобразование структуры элемента в Element
         *
         * @param parent - XML элемент, являющийся родительским для преобразуемого
         * @throws Asn1Exception - ошибка формата asn.1
         */
        @Override
        public void serialize(Element parent) throws Asn1Exception {
            // Writes a "CRLReason" element whose text is the code, for example "1" with
            // name="keyCompromise". For an unknown code the text is empty and there is no name
            // attribute.
            Element e = createChild(parent, this.getClass().getSimpleName(), reason == null ? "" : "" + reason.getValue());
            if(reason != null)
                e.setAttribute("name", reason.name());
        }
    }

    /**
     * Рекурсивное преобразование структуры элемента в Element
     *
     * @param parent - XML элемент, являющийся родительским для преобразуемого
     * @throws Asn1Exception - ошибка формата asn.1
     */
    @Override
    public void serialize(Element parent) throws Asn1Exception {
        // The element is named after the runtime class, and the children are serialized into it in
        // order.
        Element e = createChild(parent, this.getClass().getSimpleName(), null);

        for(int i = 0; i < size() ; i++)
            get(i).serialize(e);
    }
}
