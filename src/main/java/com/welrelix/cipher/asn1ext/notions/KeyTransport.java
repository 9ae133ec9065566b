/*
 * Models a key-transport structure: a SEQUENCE of an encrypted-key SEQUENCE (session key and its
 * MAC, both OCTET STRINGs) and a context-specific block holding an encryption-parameter OID, a
 * context-specific public-key info (algorithm SEQUENCE plus BIT STRING key) and an OCTET STRING of
 * user key material. One constructor assembles it from raw parts for encoding; the other decodes
 * bytes and checks each tag in order, throwing Asn1ExtException that names the first missing or
 * mistyped part. The inner classes keep typed references to their children, and the public getters
 * only delegate to them.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.BitString;
import com.welrelix.asn1.ContextSpecific;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.OctetString;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

public class KeyTransport extends Sequence {
	private EncryptedKey encryptedKey = null;
	private TransportParameters transportParameters = null;

	/**
	 * The session-key block is added before the transport parameters because the decoding
	 * constructor expects that order.
	 */
	public KeyTransport(byte[] sessionKey, byte[] sessionKeyMac, String encOID, SubjectPublicKeyInfo spki, byte[] ukm) {
		super();
		add(this.encryptedKey = new EncryptedKey(sessionKey, sessionKeyMac));
		add(this.transportParameters = new TransportParameters(encOID, spki, ukm));
	}

	public KeyTransport(byte[] content) throws Asn1Exception {
		super(content, 0);
		// Tag 48 is a constructed SEQUENCE. Each constructor either sets both fields or throws, so
		// the getters never see them null on a constructed object.
		if (size() < 1 || get(0).getType() != 48)
			throw new Asn1ExtException("Неверная структура PKCS#7, %1.", "session encrypted key");
		this.encryptedKey = new EncryptedKey((Sequence) get(0));
		if (size() < 2 || !get(1).isContextSpecific())
			throw new Asn1ExtException("Неверная структура PKCS#7, %1.", "public encrypted key");
		this.transportParameters = new TransportParameters((ContextSpecific) get(1));
	}

	public byte[] getSessionKey() {
		return this.encryptedKey.getSessionKey();
	}

	public byte[] getSessionKeyMac() {
		return this.encryptedKey.getSessionKeyMac();
	}

	public String getEncryptParamOID() {
		return this.transportParameters.getEncryptAlgOID();
	}

	public AlgorithmIdentifier getPublicKey_algorithmIdentifier() {
		return this.transportParameters.getSubjectPublicKeyInfo_algorithmIdentifier();
	}

	/**
	 * Returns the first algorithm parameter as dotted text when it is an OID (tag 6), else null;
	 * it is also null when the parameters are absent or empty.
	 */
	public String getPublicKey_keyExchangeOID() throws Asn1Exception {
		String keyExchangeOID = null;

		Sequence s = this.transportParameters.getSubjectPublicKeyInfo_algorithmIdentifier().getParameters();
		if (s != null && s.size() > 0 && s.get(0).getType() == 6)
			keyExchangeOID = s.get(0).toPrintableString();

		return keyExchangeOID;
	}

	/**
	 * Reads index 0, the same element that getPublicKey_keyExchangeOID reads.
	 */
	public String getPublicKey_keyExchangeParam_1_OID() throws Asn1Exception {
		return getPublicKey_keyExchangeParam_OID(0);
	}

	public String getPublicKey_keyExchangeParam_2_OID() throws Asn1Exception {
		return getPublicKey_keyExchangeParam_OID(1);
	}

	/**
	 * i is a zero-based index into the algorithm parameters: with two OID parameters, i=1 returns
	 * the second and i=2 returns null.
	 */
	private String getPublicKey_keyExchangeParam_OID(int i) throws Asn1Exception {
		String keyExchange_param_OID = null;

		Sequence s = this.transportParameters.getSubjectPublicKeyInfo_algorithmIdentifier().getParameters();
		if (s != null && s.size() > i && s.get(i).getType() == 6)
			keyExchange_param_OID = s.get(i).toPrintableString();

		return keyExchange_param_OID;
	}

	public byte[] getPublicKey() {
		return this.transportParameters.getSubjectPublicKeyInfo_publicKey();
	}

	public byte[] getUKM() {
		return this.transportParameters.getUserKeyMaterial();
	}

	/**
	 * Holds the session key and its MAC as OCTET STRINGs, in that order.
	 */
	private class EncryptedKey extends Sequence {
		private OctetString encryptedKey;
		private OctetString macKey;

		private EncryptedKey(byte[] sKey, byte[] mKey) {
			super();
			add(this.encryptedKey = new OctetString(sKey));
			add(this.macKey = new OctetString(mKey));
		}

		/**
		 * Both elements must be OCTET STRINGs (tag 4): index 0 is the session key and index 1 the
		 * MAC.
		 */
		private EncryptedKey(Sequence seq) throws Asn1ExtException {
			super();
			if (seq.size() < 1 || seq.get(0).getType() != 4)
				throw new Asn1ExtException("Неверная структура PKCS#7, %1.", "session key");
			add(this.encryptedKey = (OctetString) seq.get(0));
			if (seq.size() < 2 || seq.get(1).getType() != 4)
				throw new Asn1ExtException("Неверная структура PKCS#7, %1.", "mac key");
			this.macKey = (OctetString) seq.get(1);
		}

		private byte[] getSessionKey() {
			return this.encryptedKey.getOctetString();
		}

		private byte[] getSessionKeyMac() {
			return this.macKey.getOctetString();
		}
	}

	/**
	 * Encodes as a context-specific element rather than a plain SEQUENCE; its three children must
	 * appear as OID, public-key info, then user key material.
	 */
	private class TransportParameters extends ContextSpecific {
		private ObjectIdentifier oid = null;
		private EncryptSubjectPublicKeyInfo ephemeralPublicKey = null;
		private OctetString userKeyMaterial = null;

		private TransportParameters(String encOID, SubjectPublicKeyInfo spki, byte[] ukm) {
			super();
			add(this.oid = new ObjectIdentifier(encOID));
			add(this.ephemeralPublicKey = new EncryptSubjectPublicKeyInfo(spki));
			add(this.userKeyMaterial = new OctetString(ukm));
		}

		/**
		 * Tag 6 is OID and tag 4 is OCTET STRING; the middle element must itself be
		 * context-specific.
		 */
		private TransportParameters(ContextSpecific cs) throws Asn1ExtException, Asn1Exception {
			super();
			if (cs.size() < 1 || cs.get(0).getType() != 6)
				throw new Asn1ExtException("Неверная структура PKCS#7, %1.", "public key oid");
			add(this.oid = (ObjectIdentifier) cs.get(0));
			if (cs.size() < 2 || !cs.get(1).isContextSpecific())
				throw new Asn1ExtException("Неверная структура PKCS#7, %1.", "public key algorithm");
			add(this.ephemeralPublicKey = new EncryptSubjectPublicKeyInfo((ContextSpecific) cs.get(1)));
			if (cs.size() < 3 || cs.get(2).getType() != 4)
				throw new Asn1ExtException("Неверная структура PKCS#7, %1.", "public key iv");
			add(this.userKeyMaterial = (OctetString) cs.get(2));
		}

		private byte[] getSubjectPublicKeyInfo_publicKey() {
			return this.ephemeralPublicKey.getPublicKey().getKey();
		}

		private AlgorithmIdentifier getSubjectPublicKeyInfo_algorithmIdentifier() {
			return this.ephemeralPublicKey.getAlgorithmIdentifier();
		}

		private String getEncryptAlgOID() {
			return this.oid.toPrintableString();
		}

		private byte[] getUserKeyMaterial() {
			return this.userKeyMaterial.getOctetString();
		}

		/**
		 * Pairs the key's AlgorithmIdentifier with the key inside a context-specific wrapper.
		 */
		private class EncryptSubjectPublicKeyInfo extends ContextSpecific {
			private AlgorithmIdentifier algorithmIdentifier;
			private PublicKey publicKey;

			private EncryptSubjectPublicKeyInfo(SubjectPublicKeyInfo spki) {
				super();
				add(this.algorithmIdentifier = spki.getAlgorithmIdentifier());
				add(this.publicKey = spki.getPublicKey());
			}

			/**
			 * Expects a SEQUENCE (tag 48) for the algorithm and a BIT STRING (tag 3) for the key,
			 * in that order.
			 */
			private EncryptSubjectPublicKeyInfo(ContextSpecific cs) throws Asn1ExtException, Asn1Exception {
				super();
				if (cs.size() < 1 || cs.get(0).getType() != 48)
					throw new Asn1ExtException("Неверная структура PKCS#7, %1.", "public key algorithm");
				add(this.algorithmIdentifier = new AlgorithmIdentifier((Sequence) cs.get(0)));
				if (cs.size() < 2 || cs.get(1).getType() != 3)
					throw new Asn1ExtException("Неверная структура PKCS#7, %1.", "public key context");
				add(this.publicKey = new PublicKey((BitString) cs.get(1)));
			}

			private PublicKey getPublicKey() { return this.publicKey; }
			private AlgorithmIdentifier getAlgorithmIdentifier() { return this.algorithmIdentifier; }
		}
	}
}
