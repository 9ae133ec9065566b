package com.welrelix.cipher.asn1ext;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.ContextSpecific;
import com.welrelix.asn1.Integer;
import com.welrelix.asn1.OctetString;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.notions.AlgorithmIdentifier;
import com.welrelix.cipher.asn1ext.notions.Attributes;
import com.welrelix.cipher.asn1ext.notions.Name;

/** The implementation of signer info.
 * <pre>
 *	SignerInfo ::= SEQUENCE {
 *		version Version,
 *		issuerAndSerialNumber IssuerAndSerialNumber,
 *		digestAlgorithm DigestAlgorithmIdentifier,
 *		authenticatedAttributes [0] IMPLICIT Attributes OPTIONAL,
 *		digestEncryptionAlgorithm DigestEncryptionAlgorithmIdentifier,
 *		encryptedDigest EncryptedDigest,
 *		unauthenticatedAttributes [1] IMPLICIT Attributes OPTIONAL
 *	}
 * </pre>
 */
public class SignerInfo extends Sequence {
	private static final int VERSION = 1;
	private Integer version;
	private RecipientInfo.IssuerAndSerialNumber issuerAndSerialNumber;
	private AlgorithmIdentifier digestAlgorithm;
	private Attributes authenticatedAttributes = null;
	private AlgorithmIdentifier digestEncryptionAlgorithm;
	private OctetString encryptedDigest;

	/** Constructs the signer info of the signer's certificate.
	 * @param signer The signer public key certificate.
	 * @param digestOID The OID of the digest algorithm.
	 * @param signedAttributes The authenticated attributes, or {@code null} if there are none.
	 * @param signatureOID The OID of the signature algorithm.
	 * @param signature The signature value.
	 * @throws Asn1ExtException
	 */
	public SignerInfo(X509certificate signer, String digestOID, Attributes signedAttributes,
			String signatureOID, byte[] signature) throws Asn1ExtException {
		super();
		try{
			add(version = new Integer(VERSION));
			add(issuerAndSerialNumber = new RecipientInfo.IssuerAndSerialNumber(signer));
			add(digestAlgorithm = new AlgorithmIdentifier(digestOID, null));
			if(signedAttributes != null)
				add(authenticatedAttributes = signedAttributes);
			add(digestEncryptionAlgorithm = new AlgorithmIdentifier(signatureOID, null));
			add(encryptedDigest = new OctetString(signature));
		}
		catch(Asn1Exception x){
			throw new Asn1ExtException("Signer Info Error.", x);
		}
	}

	/** Constructs the signer info from the deserialized sequence data. Each element is checked by
	 * position and tag, and the first missing or mistyped one is named in the exception; the
	 * unauthenticated attributes stay as parsed.
	 * @param seq The deserialized sequence.
	 * @throws Asn1ExtException
	 * @throws Asn1Exception
	 */
	public SignerInfo(Sequence seq) throws Asn1ExtException, Asn1Exception{
		super(seq);
		int index = 0;
		// 2 = INTEGER, 48 = SEQUENCE, -96 = constructed [0], 4 = OCTET STRING
		if(size() > index && get(index).getType() == 2)
			version = (Integer)get(index++);
		else
			throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "Signer Info, version");
		if(size() > index && get(index).getType() == 48)
			set(index, issuerAndSerialNumber = new RecipientInfo.IssuerAndSerialNumber((Sequence)get(index++)));
		else
			throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "Signer Info, issuer and serial number");
		if(size() > index && get(index).getType() == 48)
			set(index, digestAlgorithm = new AlgorithmIdentifier((Sequence)get(index++)));
		else
			throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "Signer Info, digest algorithm identifier");
		if(size() > index && get(index).getType() == -96)
			set(index, authenticatedAttributes = new Attributes((ContextSpecific)get(index++)));
		if(size() > index && get(index).getType() == 48)
			set(index, digestEncryptionAlgorithm = new AlgorithmIdentifier((Sequence)get(index++)));
		else
			throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "Signer Info, digest encryption algorithm identifier");
		if(size() > index && get(index).getType() == 4)
			encryptedDigest = (OctetString)get(index);
		else
			throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "Signer Info, encrypted digest");
	}

	/** Returns the issuer distinguished name of the signer public key certificate.
	 */
	public Name getIssuerName(){ return issuerAndSerialNumber.issuer; }

	/** Returns the serial number of the signer public key certificate.
	 */
	public Integer getSerialNumber(){ return issuerAndSerialNumber.serialNumber; }

	/** Returns the OID of the digest algorithm.
	 */
	public String getDigestAlgorithmOID(){ return digestAlgorithm.getAlgorithm().toPrintableString(); }

	/** Returns the authenticated attributes, or {@code null} if there are none.
	 */
	public Attributes getAuthenticatedAttributes(){ return authenticatedAttributes; }

	/** Returns the signature value.
	 */
	public byte[] getSignature(){ return encryptedDigest.getOctetString(); }
}
