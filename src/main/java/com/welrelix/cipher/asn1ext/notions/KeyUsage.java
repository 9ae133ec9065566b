/*
 * Represents a key-usage certificate extension whose value is a BIT STRING wrapped in an OCTET
 * STRING. Instances are either built from raw usage bits, always marked critical, or decoded
 * through create, which falls back to the given sequence when its layout does not fit.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.BitString;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.OctetString;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

import org.w3c.dom.Element;

/**
 * Key Usage
 */
public class KeyUsage extends Extension {
    /**
     * The base constructor receives a null value, and then the last element is replaced by a Usage
     * holding the encoded bit string; _unusedbits is narrowed to a byte.
     */
    public KeyUsage(byte[] _usage, int _unusedbits) throws Asn1Exception {
        super(Extensions.KEY_USAGE, true, null);
        this.set(this.size() - 1, this.extnValue = new Usage(_usage, (byte) _unusedbits));
    }

    /**
     * The BOOLEAN is required here: the layout must be OID (tag 6), BOOLEAN (tag 1), then OCTET
     * STRING (tag 4).
     */
    private KeyUsage(Sequence sequence) throws Asn1Exception, Asn1ExtException {
        super(sequence);

        if (this.size() < 3)
          throw new Asn1ExtException("Неверная структура данных Key Usage.");
        if (this.get(0).getType() != 6)
            throw new Asn1ExtException("Неверная структура данных Key Usage.");
        this.objectIdentifier = (ObjectIdentifier) this.get(0);
        if (this.get(1).getType() != 1)
            throw new Asn1ExtException("Неверная структура данных Key Usage.");
        this.critical = (com.welrelix.asn1.Boolean) this.get(1);
        if (this.get(2).getType() != 4)
            throw new Asn1ExtException("Неверная структура данных Key Usage.");
        this.set(2, this.extnValue = new Usage((OctetString) this.get(2)));
    }

    /**
     * Any exception during decoding is swallowed and the original sequence is returned, so callers
     * must check the runtime type.
     */
    public static Sequence create(Sequence sequence) {
        Sequence keyUsage;
        try {
            keyUsage = new KeyUsage(sequence);
        } catch (Exception x) {
            keyUsage = sequence;
        }
        return keyUsage;
    }

    class Usage extends OctetString {
        Usage(OctetString value) {
            super(value);
        }
        
        Usage(byte[] theUsage, byte unusedbits) throws Asn1Exception {
            super(new BitString(theUsage, unusedbits).serialize());
        }

        /**
         * Rebuilds a BitString from the stored octets, passing 0 as the second argument.
         */
        private BitString getUsage() throws Asn1Exception {
            return new BitString(this.getOctetString(), 0);
        }

        /**
         * Writes a child element named after this class and nests the bit string's own XML under
         * it instead of the raw octets.
         */
        @Override
        public void serialize(Element parent) throws Asn1Exception {
            Element e = this.createChild(parent, this.getClass().getSimpleName(), null);
            this.getUsage().serialize(e);
        }
    }
}
