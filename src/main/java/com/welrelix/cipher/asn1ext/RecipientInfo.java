package com.welrelix.cipher.asn1ext;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.Integer;
import com.welrelix.asn1.OctetString;
import com.welrelix.asn1.Quantum;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.notions.AlgorithmIdentifier;
import com.welrelix.cipher.asn1ext.notions.KeyTransport;
import com.welrelix.cipher.asn1ext.notions.Name;
import com.welrelix.cipher.asn1ext.notions.SubjectPublicKeyInfo;

/** The implementation of recipient info.
 * <pre>
 *	RecipientInfo ::= SEQUENCE {
 *		version Version, -- always set to 0
 *		issuerAndSerialNumber IssuerAndSerialNumber,
 *		keyEncryptionAlgId AlgorithmIdentifier,
 *		keyTransport OCTET STRING
 *	}
 * </pre>
 * 
 * The {@code keyTransport} element holds the serialized {@link KeyTransport} structure.
 */

public class RecipientInfo extends Sequence {
	/**
	 * Every instance built here writes this version; the parsing constructor keeps whatever
	 * version the input carries and does not compare it with this value.
	 */
	private static final int VERSION = 0;
	private Integer version;					// always set version to zero
	private IssuerAndSerialNumber issuerAndSerialNumber;
	private AlgorithmIdentifier keyEncryptionAlgId;
	private KeyTransport keyTransport;	
	
	/** Constructs the recipient info using the recipient public key certificate, 
	 * the session key and the MAC key.
	 * @param recipient The recipient public key certificate.
	 * @param ukm The user key material.
	 * @param sKey The session key used for encrypting content.
	 * @param mKey The MAC key.
	 * @param encOID The OID of the symmetric key algorithm.
	 * @param pubKey The public key placed into the key transport.
	 * @throws Asn1ExtException
	 */
	public RecipientInfo(X509certificate recipient, 
			byte[] ukm, byte[] sKey, byte[] mKey, String encOID,
			byte[] pubKey) throws Asn1ExtException {
		super();
		// Elements must be added in the order the RecipientInfo SEQUENCE defines them, because the
		// parsing constructor reads them back by position 0 to 3.
		try{
			add(version = new Integer(VERSION));		
			add(issuerAndSerialNumber = new IssuerAndSerialNumber(recipient));
			add(keyEncryptionAlgId = new AlgorithmIdentifier(
					recipient.getCertificateInfo().getPublicKeyIdentifiers()));		
			// keyEncryptionAlgId must already be assigned here because it is reused as the
			// algorithm of the SubjectPublicKeyInfo inside the transport. The transport is stored
			// as its serialized bytes wrapped in an OCTET STRING, not as a nested structure.
			add(new OctetString((keyTransport = new KeyTransport(sKey, mKey, encOID,
					new SubjectPublicKeyInfo(keyEncryptionAlgId, pubKey), ukm)).serialize()));		
		}
		catch(Asn1Exception x){
			// Any ASN.1 failure, including one raised while reading the certificate, is rethrown
			// as Asn1ExtException with the cause attached.
			throw new Asn1ExtException("Recipient Info Error.", x); 
		}
	}

	/** Constructs the recipient info using the recipient public key certificate and the KeyTransport object.
	 * @param recipient The recipient public key certificate.
	 * @param keyTransport The KeyTransport object.
	 * @throws Asn1ExtException
	 */
	public RecipientInfo(X509certificate recipient, KeyTransport keyTransport) throws Asn1ExtException{
		super();
		try{
			add(version = new Integer(VERSION));		
			add(issuerAndSerialNumber = new IssuerAndSerialNumber(recipient));		
			add(keyEncryptionAlgId = new AlgorithmIdentifier(recipient.getCertificateInfo().getPublicKeyIdentifiers()));
			// The caller's KeyTransport becomes the field and is serialized once, here, into the
			// OCTET STRING.
			add(new OctetString((this.keyTransport = keyTransport).serialize()));		
		}
		catch(Asn1Exception x){
			throw new Asn1ExtException("Recipient Info Error.", x);
		}
	}
	
	/** Constructs the recipient info from the deserialized sequence data.
	 * @param seq The deserialized sequence.
	 * @throws Asn1ExtException
	 * @throws Asn1Exception
	 */
	public RecipientInfo(Sequence seq) throws Asn1ExtException, Asn1Exception{
		// Each element is checked by position and universal tag before it is cast. A missing or
		// mistyped element throws Asn1ExtException labelled with that element. Elements after the
		// fourth are not examined.
		super(seq);
		// 2 = INTEGER, 48 = SEQUENCE, 4 = OCTET STRING
		if(seq.size()>=1 && seq.get(0).getType() == 2)
			version = (Integer)seq.get(0);
		else
			throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "Recipient Info, version");		
		if(seq.size()>=2 && seq.get(1).getType() == 48)
			issuerAndSerialNumber = new IssuerAndSerialNumber((Sequence)seq.get(1));
		else
			throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "Recipient Info, issuer and serial number");
		if(seq.size()>=3 && seq.get(2).getType() == 48)
			keyEncryptionAlgId = new AlgorithmIdentifier((Sequence)seq.get(2));
		else
			throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "Recipient Info, digest algorithm identifier");
		// The OCTET STRING content is parsed back into a KeyTransport, reversing the serialization
		// done by the building constructors.
		if(seq.size()>=4 && seq.get(3).getType() == 4)
			keyTransport =  new KeyTransport(((OctetString)seq.get(3)).getOctetString());
		else
			throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "Recipient Info, public key");
	}
	
	/** Returns the version of recipient info.
	 */
	public int getVersion(){ return version.intValue().intValue(); }
	
	/** Returns the issuer distinguished name of the recipient public key certificate.
	 * @return The issuer distinguished name of the recipient public key certificate.
	 */
	public Name getInsuerName(){ return issuerAndSerialNumber.issuer; }
	
	/** Returns the serial number of the recipient public key certificate.
	 * @return The serial number of the recipient public key certificate.
	 */
	public Integer getIssuerSerialNumber(){ return issuerAndSerialNumber.serialNumber; }
	
	/** Returns the OID identifying the key encryption algorithm.
	 * @return The OID identifying the key encryption algorithm.
	 */
	public String getKeyEncryptionAlgId_OID(){ return keyEncryptionAlgId.getAlgorithm().toPrintableString(); }
	
	/** Returns the parameters of the key encryption algorithm identified by OID.
	 * @return The parameters of the key encryption algorithm identified by OID.
	 */
	public Quantum getKeyEncryptionAlgId_Params(){ return keyEncryptionAlgId.getParameters(); }
	
	/** Returns the KeyTransport object.
	 * @return The KeyTransport object.
	 */
	public KeyTransport getKeyTransport(){ return keyTransport; }
	

    /**
     *	<pre>
     *	IssuerAndSerialNumber ::= SEQUENCE {
     *		issuer Name,
     *		serialNumber CertificateSerialNumber
     *	}
     * 	</pre>
     */
	static class IssuerAndSerialNumber extends Sequence{
	    /** 
	     *	<pre>
	     *  	issuer Name,
	     *	</pre>
	     */		
		Name issuer;
	    /** 
	     *	<pre>
	     *  	certificateSerialNumber Integer,
	     *	</pre>
	     */		
		Integer serialNumber;
		
		/**
		 * Issuer and serial number are taken from the recipient certificate in this order,
		 * matching the IssuerAndSerialNumber SEQUENCE.
		 */
		IssuerAndSerialNumber(X509certificate c) throws Asn1ExtException, Asn1Exception{
			super();
			add(issuer =  new Name(c.getCertificateInfo().getIssuer()));
			add(serialNumber = c.getCertificateInfo().getSerialNumber());
		}
		
		/**
		 * Validates the elements that super(seq) has already copied in; both failures carry the
		 * same label.
		 */
		IssuerAndSerialNumber(Sequence seq) throws Asn1ExtException{
			super(seq);
			if(size()>=1 && get(0).getType() == 48)
				issuer = new Name((Sequence)get(0));
			else
				throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "issuer and serial number");
			if(size()>=2 && get(1).getType() == 2)
				serialNumber = (Integer)get(1);
			else
				throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "issuer and serial number");			
		}		
	}
	
	
	
}
