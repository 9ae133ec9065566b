package com.welrelix.cipher.asn1ext;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.ContextSpecific;
import com.welrelix.asn1.Integer;
import com.welrelix.asn1.Null;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.OctetString;
import com.welrelix.asn1.Quantum;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.Set;
import com.welrelix.cipher.asn1ext.notions.Name;
import com.welrelix.cipher.asn1ext.notions.RelativeDistinguishedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Context-specific wrapper whose single child is the SignedData SEQUENCE.
 */
public class SignedData extends ContextSpecific{
	
	private static final int VERSION = 1;
	private static final String OID_DATA = "1.2.840.113549.1.7.1";

	private Integer version = null;
	private DigestAlgorithmIdentifiers digestAlgorithms = null;
	private ContentInfoImpl contentInfo = null;
	private Certificates certificates = null;
	private Crls crls = null;
	private SignerInfos signerInfos = null;
	
	/** Constructs the {@code SignedData} from content info.
	 * @param oidHash The OID of the hash algorithm used to calculate message digest value.
	 * @param data The content of the message to be signed or {@code null} if detached signature should be constructed.
	 */
	public SignedData(String oidHash, byte[] data) {
		// Writes version, digest algorithms, content info, an empty certificate set and an empty
		// signer set, in that order; no CRL element is written. Certificates and signers are added
		// later through the add methods.
		super();
		Sequence seq = new Sequence();
		add(seq);
		seq.add(version = new Integer(VERSION));
		seq.add(digestAlgorithms = new DigestAlgorithmIdentifiers(oidHash));
		// A null data leaves the content info without its [0] element, which yields a detached
		// signature.
		seq.add(contentInfo = new ContentInfoImpl(OID_DATA, data));
		seq.add(certificates = new Certificates());
		seq.add(signerInfos = new SignerInfos());
	}
	
	/** Constructs the {@code SignedData} from the deserialized context-specific data.
	 * @param cs The deserialized context-specific data.
	 * @throws Asn1Exception 
	 * @throws Asn1ExtException
	 */
	public SignedData(ContextSpecific cs) throws Asn1Exception, Asn1ExtException {
		super(cs);
		// 48 = SEQUENCE, 2 = INTEGER, 49 = SET
		if(size()>=1 && get(0).getType() == 48){
			Sequence seq = (Sequence)get(0);
			int index = 0;
			// index is the position of the next unread element and advances only past elements
			// that were accepted.
			if(seq.size() > index && seq.get(index).getType() == 2)
				version = (Integer)seq.get(index++);
			else
				throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "signed data version");
			// Java evaluates the arguments of seq.set left to right, so index is read before the
			// index++ in the second argument runs. Each typed wrapper therefore replaces the
			// element it was built from.
			if(seq.size() > index && seq.get(index).getType() == 49)
				seq.set(index, digestAlgorithms = new DigestAlgorithmIdentifiers((Set)seq.get(index++)));
			else
				throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "signed data digest algorithm");
			if(seq.size() > index && seq.get(index).getType() == 48)
				seq.set(index, contentInfo = new ContentInfoImpl((Sequence)seq.get(index++)));
			else
				throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "attached data");
			// Certificates and CRLs are both optional. Only a [0] element is taken as certificates; a
			// context-specific element after it (or in its place) is taken as CRLs.
			// -96 = [0]
			if(seq.size() > index && seq.get(index).getType() == -96)
				seq.set(index, certificates = new Certificates((ContextSpecific)seq.get(index++)));
			if(seq.size() > index && seq.get(index).isContextSpecific())
				seq.set(index, crls = new Crls((ContextSpecific)seq.get(index++)));
			// The signer set is mandatory and must come directly after whatever optional elements
			// were consumed.
			if(seq.size() > index && seq.get(index).getType() == 49)
				seq.set(index, signerInfos = new SignerInfos((Set)seq.get(index++)));
			else
				throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "signer infos");
		}
		else
			throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "container");
	}
	
	public int getVersion(){ return version.intValue().intValue(); }

	public List<Object[]> getDigestAlgorithmIdentifiers(){ return digestAlgorithms.getDigestAlgorithmIdentifiers(); }

	public ContentInfo getContentInfo(){ return contentInfo; }

	/** The certificates, none when the parsed signed data has no certificate set. */
	public Enumeration<X509certificate> getCertificates(){ return certificates == null ? Collections.<X509certificate>emptyEnumeration() : certificates.getEnumerator(); }
	
	/** A parsed signed data without a certificate set gets one, after its content info. */
	public void addCertificate(X509certificate c){
		if(certificates == null){
			Sequence seq = (Sequence)get(0), withCertificates = new Sequence();
			for(int i=0; i<seq.size(); i++){
				if(i == 3)
					withCertificates.add(certificates = new Certificates());
				withCertificates.add(seq.get(i));
			}
			seq.set(withCertificates);
		}
		certificates.addCertificate(c);
	}

	public SignerInfo getSignerInfo(int index){ return (SignerInfo)signerInfos.get(index); }
	
	public int getSignerInfosSize(){ return signerInfos.size(); }
	
	public void addSignerInfo(SignerInfo signerInfo){ signerInfos.addSignerInfo(signerInfo); }
	
	/** Find certificate in 'signed data' container.
	 * @param name The issuer distinguished name.
	 * @param serialNumber The serial number of certificate
	 * @return The certificate or {@code null} if certificate not found.
	 * @throws Asn1ExtException
	 */
	public X509certificate findCertificate(Name name, Integer serialNumber) throws Asn1ExtException{
		X509certificate cert = null;
		// getCertificates resets the shared cursor, so no other enumeration of these certificates
		// may be in progress.
		Enumeration<X509certificate> e = getCertificates();
		// Stops at the first certificate whose issuer and serial number both match.
		while(e.hasMoreElements() && cert == null){
			X509certificate c = e.nextElement();
			boolean bFound = true;
			// Every RDN of the searched name must be present in the issuer with an equal value,
			// and extra issuer RDNs are ignored. An empty name therefore matches any issuer,
			// leaving the serial number to decide.
			for(int k=0; k<name.size(); k++){
				RelativeDistinguishedName rdn_search = name.getRDN(k),
						rdn_cert = c.getIssuerRDN(rdn_search.getOID());
				if(rdn_cert == null || rdn_cert.equals(rdn_search) == false){
					bFound = false;
					break;
				}
			}
			if(bFound == true)	//issuer is found
				if(c.getCertificateInfo().getSerialNumber().equals(serialNumber)){ //serial number match
					cert = c;
				}
		}
		return cert;
	}
	
	/**
	 * <pre>
	 * 	DigestAlgorithmIdentifiers ::= SET OF AlgorithmIdentifier;
	 * </pre>
	 *
	 */
	private class DigestAlgorithmIdentifiers extends Set{
	
		private List<AlgorithmIdentifier> identifiers = new ArrayList<AlgorithmIdentifier>();
		
		private DigestAlgorithmIdentifiers(String oid) {
			super();
			addAlgorithm(oid, new Null());
		}
		
		private DigestAlgorithmIdentifiers(Set set) {
			super(set);
			// Non-SEQUENCE members remain in the set but are left out of the identifier list.
			for(int i=0; i<size(); ++i){
				if(get(i).getType() == 48){
					identifiers.add(new AlgorithmIdentifier((Sequence)get(i)));
				}
			}
		}	
		/**
		 * The identifier list and the encoded set must receive the same algorithm so that they
		 * stay in step.
		 */
		final void addAlgorithm(String oid, Quantum params) {
			AlgorithmIdentifier alg = new AlgorithmIdentifier(oid, params);
			identifiers.add(alg);		
			add(alg);
		}
		/**
		 * Each entry is {OID string, parameters}, in the order the algorithms were added or
		 * parsed.
		 */
		List<Object[]> getDigestAlgorithmIdentifiers(){
			List<Object[]> ids = new ArrayList<Object[]>();
			for(int i=0; i<identifiers.size(); i++){
				String oid = identifiers.get(i).identifier.toPrintableString();
				Quantum par = identifiers.get(i).parameters;
				ids.add(new Object[]{oid, par});
			}
			return ids;
		}
		/**
		 * <pre>
		 * 	AlgorithmIdentifier ::= SEQUENCE {
		 * 		identifier OBJECT IDENTIFIER;
		 * 		parameters ANY DEFINED BY;
		 * </pre>
		 *
		 */
		private class AlgorithmIdentifier extends Sequence {
			ObjectIdentifier identifier;
			Quantum parameters; 
			
			private AlgorithmIdentifier(String oid, Quantum params) {
				super();
				add(identifier = new ObjectIdentifier(oid));
				parameters = params;
				add(params);
			}

			AlgorithmIdentifier(Sequence seq) {
				super(seq);
				// 6 = OBJECT IDENTIFIER
				if(size()>0 && get(0).getType() == 6)
					identifier = (ObjectIdentifier)get(0);
				// With no second element, parameters becomes a Null held only in the field; the
				// parsed sequence is left unchanged. identifier stays null if the first element is
				// not an OBJECT IDENTIFIER.
				if(size()>1)
					parameters = get(1);
				else
					parameters = new Null();
			}
		}
	}

	/**
	 * <pre>
	 * 	EncapsulatedContentInfo ::= SEQUENCE {
	 * 		eContentType ContentType;
	 * 		content [0] EXPLICIT OCTET STRING OPTIONAL;
	 * </pre>
	 *
	 */
	private class ContentInfoImpl extends Sequence implements ContentInfo {
	
		private ObjectIdentifier identifier;
		private Data data = null;
		private ContentInfoImpl(String oid, byte[] content) {
			add(identifier = new ObjectIdentifier(oid));
			if(content != null)				
				add(data = new Data(content));
		}

		private ContentInfoImpl(Sequence seq) throws Asn1ExtException {
			super(seq);
			if(size()>=1 && get(0).getType() == 6)
				identifier = (ObjectIdentifier)get(0);
			else
				throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "data identifier");
			// Content is optional. Only a context-specific second element is read as Data;
			// otherwise data stays null and getData returns null.
			if(size()>1 && get(1).isContextSpecific())
				data = new Data((ContextSpecific)get(1));
		}

		@Override
		public byte[] getData() {
			byte[] result = null;
			if(data != null)
			{
				result = data.getData();
			}
			return result;
		}
		
		/**
		 * <pre>
		 * 	Data [0] ::= EXPLICIT OCTET STRING;
		 * </pre>
		 *
		 */
		private class Data extends ContextSpecific{	
			private OctetString data = null;
			private Data(byte[] data) {
				super();
				add(this.data = new OctetString(data));
			}

			/**
			 * The explicit [0] wrapper must hold an OCTET STRING as its first element.
			 */
			private Data(ContextSpecific cs) throws Asn1ExtException {
				super(cs);
				// 4 = OCTET STRING
				if(cs.size()>=1 && cs.get(0).getType() == 4)
					data = (OctetString)cs.get(0);
				else
					throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 PKCS#7, %1.", "data content info");
			}
			
			private byte[] getData() {
				if (data == null)
					return null;
				return data.getOctetString();
			}
		}
	}
	
	/**
	 * <pre>
	 * 	CertificateSet ::= [0] IMPLICIT SET OF Certificate;
	 * </pre>
	 *
	 */	
	private class Certificates extends ContextSpecific implements Enumeration<X509certificate>{
		private List<X509certificate> certs = new ArrayList<X509certificate>();
		private Certificates() { super(); }
		private Certificates(ContextSpecific cs) throws Asn1Exception, Asn1ExtException {
			super(cs);
			for(int i=0; i<size(); ++i){
				// Only SEQUENCE members become certificates; other members stay in the element
				// list but are never enumerated.
				if(get(i).getType() == 48)
					certs.add(new X509certificate((Sequence)get(i)));
			}
		}
		/**
		 * Adds to both the encoded elements and the enumerated list, which must stay in step.
		 */
		private void addCertificate(X509certificate c){
			add(c);
			certs.add(c);
		}
		private int index;
		/**
		 * There is one cursor per Certificates object. Each call restarts at the first certificate
		 * and returns this same object, so two enumerations cannot run side by side.
		 */
		private Enumeration<X509certificate> getEnumerator() { index = -1; return this; }
		@Override
		public boolean hasMoreElements() { return index+1 < certs.size(); }
		@Override
		public X509certificate nextElement() { return certs.get(++index); }		
	}
	
	/**
	 * <pre>
	 * 	RevocationLists ::= [1] IMPLICIT SET OF RevocationListInfo;
	 * </pre>
	 *
	 */
	private class Crls extends ContextSpecific {	
		Crls(ContextSpecific cs) throws Asn1Exception, Asn1ExtException { super(cs); }	
	}

	/**
	 * <pre>
	 * 	SignerInfos ::= SET OF SignerInfo;
	 * </pre>
	 */
	private class SignerInfos extends Set{
		private SignerInfos() { super(); }
		private SignerInfos(Set set) throws Asn1Exception {
			super(set);
			// replace each inner sequence with a SignerInfo
			int s = size();
			// Size is read once; replacing elements in place does not change it.
			for(int i=0; i<s; ++i){
				if(get(i).getType() == 48)
					super.set.set(i, new SignerInfo((Sequence)get(i)));
			}
		}
		private void addSignerInfo(SignerInfo signer){
			add(signer);
		}
	}
	
	
}
