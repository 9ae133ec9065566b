/*
 * Carries a version number as an ASN.1 INTEGER.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.cipher.asn1ext.Asn1ExtException;

import java.math.BigInteger;

public class Version extends com.welrelix.asn1.Integer {
	public Version(int version) {
		super(version);
	}
	
	public Version(com.welrelix.asn1.Integer version) {
		super(version);
	}
	
	public int asInteger() throws Asn1ExtException{
		try {
			// Reads the stored bytes as a signed big-endian BigInteger and keeps its low 32 bits.
			// Any failure, such as an empty value, becomes an Asn1ExtException.
			return new BigInteger(value).intValue();
		} catch(Exception x) {
			throw new Asn1ExtException("Неверная структура PKCS#10 данных.");
		}
	}
}
