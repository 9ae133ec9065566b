package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.ContextSpecific;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.SequenceOf;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

import java.math.BigInteger;

/**
 * Holds a CRL's context-tagged extensions field. The first element must be a SEQUENCE, and each
 * SEQUENCE inside it is replaced in place by a parsed Extension.
 */
public class CRLExtensions extends ContextSpecific {
	
	// Идентификаторы расширений -----------------------------------------------

	/**
	 * OID X.509 расширения идентификатор ключа подписи CA.
	 */
	public static final String OID_ATHORITY_KEY_IDENTIFIER			     = "2.5.29.35";

	/**
	 * OID X.509 расширения альтернативного имени издателя.
	 */
	public static final String OID_ISSUER_ALTERNATIVE_NAME			       = "";
	
	/**
	 * OID X.509 расширения номер списка отзыва CRL.
	 */
	public static final String OID_CRL_NUMBER			                     = "2.5.29.20";
	
	/**
	 * OID расширения версии CA службы сертификации.
	 */
	public static final String OID_CERTSRV_CA_VERSION			           = "1.3.6.1.4.1.311.21.1";
	
	/**
	 * OID X.509 расширения индекс дельта-CRL.
	 */
	public static final String DELTA_CRL_INDICATOR			               = "";

	/**
	 * OID X.509 расширения точка распределения CRL издателя.
	 */
	public static final String ISSUING_DISTRIBUTION_POINT			         = "";

	/**
	 * OID X.509 расширения точка распределения дельты CRL.
	 */
	public static final String FRESHEST_CRL			                       = "";


	private SequenceOf<Extension> extensions = null;

	public CRLExtensions(ContextSpecific cs) throws Asn1Exception {
		super(cs);
		// 48 - тип SEQUENCE
		if (cs.size() < 1 || cs.get( 0).getType() != 48) {
			// Thrown for an empty tag or for a first element that is not a SEQUENCE (type 48), so
			// the casts below only ever see a Sequence.
			throw new Asn1ExtException("Неверная структура CRL.");
		}
    set( 0, extensions = new SequenceOf<Extension>((Sequence)cs.get( 0)));
    // This is the same element that was wrapped above. Only items of type 48 are replaced by
    // Extension; any other item keeps its original object in the list.
    Sequence source = (Sequence)cs.get( 0);
    for( int i = 0; i < source.size(); i++) {
      if (source.get(i).getType() == 48) {
        extensions.set( i, new Extension( (Sequence)source.get(i)));
      }
    }
	}

	/**
	 * Linear search that returns the first extension whose OID equals extOID, so a later duplicate
	 * is never returned. Returns null when nothing matches or the list is absent. extOID must not
	 * be null, because equals is called on it.
	 */
	public Extension getExtension(String extOID) {
		Extension ext = null;
		if (extensions != null) {
			for (int i = 0; i < extensions.size() && ext == null; i++) {
				if (extOID.equals(((Extension) extensions.get(i)).getObjectIdentifier())) {
					ext = (Extension) extensions.get(i);
				}
			}
		}
		return ext;
	}

	/**
	 * Извлекает из CRL информацию об идентификаторе ключа подписи CA.
	 * @return Информация об идентификаторе ключа подписи CA.
   * @throws Asn1Exception
	 */
	public AuthorityKeyIdentifier getAthorityKeyIdentifier() throws Asn1Exception {
		AuthorityKeyIdentifier keyIdentifier = null;
		Extension ext = getExtension(OID_ATHORITY_KEY_IDENTIFIER);
		if (ext != null) {
			// Stays null when the CRL has no such extension.
			keyIdentifier = new AuthorityKeyIdentifier(ext.extnValue);
		}
		return keyIdentifier;
	}

	public BigInteger getCRLNumber() throws Asn1Exception {
		BigInteger crlNumber = null;
		Extension ext = getExtension(OID_CRL_NUMBER);
		if (ext != null) {
			// The extension value octets are decoded as an INTEGER starting at offset 0. The
			// result is null when the extension is absent.
			crlNumber = new com.welrelix.asn1.Integer(ext.getExtnValue().getOctetString(), 0).intValue();
		}
		return crlNumber;
	}

	public BigInteger getCertServCAVersion() throws Asn1Exception {
		BigInteger caVersion = null;
		Extension ext = getExtension(OID_CERTSRV_CA_VERSION);
		if (ext != null) {
			// Same decoding as getCRLNumber, looked up under a different OID.
			caVersion = new com.welrelix.asn1.Integer(ext.getExtnValue().getOctetString(), 0).intValue();
		}
		return caVersion;
	}

}
