/*
 * Represents a SEQUENCE of an AlgorithmIdentifier followed by a PublicKey, keeping typed
 * references to both next to the sequence elements. The parsing constructor checks the element
 * tags and replaces the two raw elements with typed wrappers. The building constructor and the
 * setters write both the field and the matching slot so the two stay in step.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.BitString;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

/**
 * <div class="ssi-ru">
 * Описатель публичного ключа.
 * </div><div class="ssi-en">
 * Descriptor of public key.
 * </div>
 */
public class SubjectPublicKeyInfo extends Sequence {
    private AlgorithmIdentifier algorithmIdentifier = null;
    private PublicKey publicKey = null;

    /**
     * Creates two slots but fills neither, so both getters return null until
     * setSubjectPublicKeyInfo is called.
     */
    public SubjectPublicKeyInfo() {
        super(2);
    }

    /**
     * Uses the implicit no-argument Sequence constructor and appends the algorithm, then the key,
     * which places them at indexes 0 and 1.
     */
    public SubjectPublicKeyInfo(AlgorithmIdentifier algorithmIdentifier, byte[] publicKey) {
        this.algorithmIdentifier = algorithmIdentifier;
        add(algorithmIdentifier);
        add(this.publicKey = new PublicKey(publicKey));
    }

    /**
     * <div class="ssi-ru">
     * Конструктор, создающий класс из распознаной внутренней структуры.
     * </div><div class="ssi-en">
     * The constructor that creates the class from the recognized internal structure.
     * </div>
     */
    public SubjectPublicKeyInfo(Sequence sequence) throws Asn1ExtException, Asn1Exception {
        super(sequence);
        // Raises Asn1ExtException when there are fewer than two elements, when the first is not a
        // SEQUENCE or when the second is not a BIT STRING. Any extra elements are kept unchecked.
        if (size() < 2) {
            throw new Asn1ExtException("Неверная структура данных Subject Public Key Info.");
        }
        // 48 = SEQUENCE
        if (this.get(0).getType() != 48) {
            throw new Asn1ExtException("Неверная структура данных Subject Public Key Info.");
        }
        this.set(0, algorithmIdentifier = new AlgorithmIdentifier((Sequence) this.get(0)));
        // 3 = BIT STRING
        if (this.get(1).getType() != 3) {
            throw new Asn1ExtException("Неверная структура данных Subject Public Key Info.");
        }
        // Rewraps the BIT STRING as a PublicKey, which pads content shorter than 66 bytes before
        // reading the inner OCTET STRING.
        this.set(1, publicKey = new PublicKey((BitString) this.get(1)));
    }

    public AlgorithmIdentifier getAlgorithmIdentifier() {
        return algorithmIdentifier;
    }

    /**
     * Updating the field and slot 0 together keeps getAlgorithmIdentifier consistent with the
     * encoded sequence.
     */
    public void setAlgorithmIdentifier(AlgorithmIdentifier algorithmIdentifier) {
        this.algorithmIdentifier = algorithmIdentifier;
        set(0, algorithmIdentifier);
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setSubjectPublicKeyInfo(String algorithmId, String[] parameters, byte[] publicKey) {
        set(0, algorithmIdentifier = new AlgorithmIdentifier(algorithmId, parameters));
        set(1, this.publicKey = new PublicKey(publicKey));
    }
}
