package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.BitString;

/**
 * <div class="ssi-ru">
 * Класс-обертка для значения криптографической подписи.
 * </div><div class="ssi-en">
 * Wrapper for the value of a cryptographic signature.
 * </div>
 */
public class Signature extends BitString {
    /**
     * <div class="ssi-ru">
     * Создает подпись из ее байтового значения.
     * </div><div class="ssi-en">
     * Creates the signature from its raw bytes.
     * </div>
     */
    public Signature(byte[] theSignature) {
        // Zero unused bits, so the signature fills whole bytes.
        super(theSignature, (byte) 0);
    }

    /**
     * Wraps an already parsed BIT STRING without reinterpreting it.
     */
    public Signature(BitString bitString) {
        super(bitString);
    }
}
