package com.welrelix.cipher.asn1ext;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.BitString;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.notions.AlgorithmIdentifier;
import com.welrelix.cipher.asn1ext.notions.CertificateInfo;
import com.welrelix.cipher.asn1ext.notions.RelativeDistinguishedName;
import com.welrelix.cipher.asn1ext.notions.Signature;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class X509certificate extends Sequence{

	private CertificateInfo certificateInfo = null;
	private AlgorithmIdentifier algorithmIdentifier = null;
	private Signature signature = null;
	
	/** Constructs a certificate from the buffer containing information in BER notation
	 * @param content The buffer containing certificate info in BER notation
	 * @throws Asn1Exception or Asn1ExtException if certificate structure is not fit.
	 */
	public X509certificate(byte[] content) throws Asn1Exception, Asn1ExtException {
		super(content, 0);
		initialize();
	}

	/** Constructs a certificate from the deserialized sequence data.
	 * @param seq The deserialized sequence.
	 * @throws Asn1Exception
	 * @throws Asn1ExtException
	 */
	public X509certificate(Sequence seq) throws Asn1Exception, Asn1ExtException {
		super(seq);
		initialize();
	}
	
	/** Constructs a certificate from the input stream containing certificate info in BER notation
	 * @param is The input stream containing certificate info in BER notation
	 * @throws IOException
	 * @throws Asn1Exception
	 * @throws Asn1ExtException
	 */
	public X509certificate(InputStream is) throws IOException, Asn1Exception, Asn1ExtException{
		super((byte) 48, is);	// 48 = SEQUENCE
		initialize();
	}
	
	/**
	 * Checks the three certificate parts in order and replaces each raw element with its typed
	 * wrapper in place, so later get(i) calls return the wrapper. The first missing or mistyped
	 * part stops parsing with an exception naming that part.
	 */
	private void initialize() throws Asn1ExtException, Asn1Exception{
		// 48 = SEQUENCE, 3 = BIT STRING
		if(size()>=1 && get(0).getType() == 48){
			set(0, certificateInfo = new CertificateInfo((Sequence)get(0)));			
			if(size()>=2 && get(1).getType() == 48){
				set(1, algorithmIdentifier = new AlgorithmIdentifier((Sequence)get(1)));			
				if(size()>=3 && get(2).getType() == 3){
					set(2, signature = new Signature((BitString)get(2)));
				}
				else
					throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 X.509 \u0441\u0435\u0440\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u0430%1.", ", signature.");
			}
			else
				throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 X.509 \u0441\u0435\u0440\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u0430%1.", ", algorithm identifier.");
			
		}
		else
			throw new Asn1ExtException("\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0441\u0442\u0440\u0443\u043a\u0442\u0443\u0440\u0430 X.509 \u0441\u0435\u0440\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u0430%1.", ", certificate info.");			
	}

	/** Return certificate info object
	 * @return the certificate info
	 */
	public CertificateInfo getCertificateInfo(){ return certificateInfo; }
	
	/** Return the algorithm identifier
	 * @return the algorithm identifier
	 */
	public AlgorithmIdentifier getAlgorithmIdentifier(){ return algorithmIdentifier; }
	
	/** Return the certificate signature
	 * @return the certificate signature
	 */
	public Signature getSignature(){ return signature; }
	
	public RelativeDistinguishedName getIssuerRDN(String oid) throws Asn1ExtException{
		return getCertificateInfo().findIssuerRDN(oid);
	}
	
	public RelativeDistinguishedName getSubjectRDN(String oid) throws Asn1ExtException{
		return getCertificateInfo().findSubjectRDN(oid);
	}
	
	/**
	 * ns has the form prefix=namespace; for "a=b" the prefix is "a" and the namespace is "b".
	 * Without '=' both are empty strings.
	 */
	public void serialize(Document doc, String ns) throws Asn1Exception {
		String ns_prefix = "", ns_url = "";
		int sp = ns.indexOf('=');
		if(sp != -1){
			ns_prefix = ns.substring(0, sp);
			ns_url = ns.substring(sp+1);
		}		
		
		
		Element certificateElement = doc.createElementNS(ns_url, "certificate");
		certificateElement.setPrefix(ns_prefix);
		
		// DOM allows only one document element, so doc must not already have one.
		doc.appendChild(certificateElement);
		// Child serializers receive the unsplit ns string, not the separated prefix and namespace.
		certificateInfo.serialize(certificateElement, ns);
		
		Element signedContentElement = createChildNS(certificateElement,ns, "signed-content", null);
	
		algorithmIdentifier.serialize(signedContentElement, ns);
		
		Element signatureValueElement = createChildNS(signedContentElement,ns, "signature-value", null);
		
		createCDataChildNS(signatureValueElement,ns, "value", formatOctetString(signature.toPrintableString()));
	}
	
	/**
	 * Splits the string into two-character chunks, with the last chunk taking any leftover
	 * character: "A1B2C3" gives "A1 B2 C3 " and "A1B" gives "A1B ". Every chunk, including the
	 * last, is followed by a space, and empty input gives an empty string.
	 */
	private String formatOctetString(String octetString) {
		StringBuilder formatted = new StringBuilder();
		for (int i = 0, end; i < octetString.length(); i = end) {
			end = i + 3 < octetString.length() ? i + 2 : octetString.length();
			formatted.append(octetString.substring(i, end) + " ");
		}
		return formatted.toString();
	}
	
}
