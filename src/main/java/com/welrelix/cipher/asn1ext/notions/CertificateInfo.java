/*
 * Parses the to-be-signed part of an X.509 certificate and renders it as XML. The constructor
 * reads the child elements in a fixed order: an optional context-specific version, then the serial
 * number, signature algorithm, issuer, validity, subject and public key info. It throws
 * Asn1ExtException when one of these is missing or of the wrong kind, and replaces each by its
 * typed wrapper through set. The remaining children are scanned for context tag 3, whose inner
 * SEQUENCE becomes the extensions. The getters return the parsed fields, and serialize writes them
 * under a DOM element, looking up display names in ALGORITHM_NAMES.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.BitString;
import com.welrelix.asn1.ContextDefine;
import com.welrelix.asn1.ContextSpecific;
import com.welrelix.asn1.OIDLib;
import com.welrelix.asn1.Quantum;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Информация о сертификате Х.509.
 * Certificate ::= специфицирование X.509 сертификата
 * Version ::= [0]  EXPLICIT Version DEFAULT v1 (0)
 * CertificateSerialNumber ::= INTEGER
 * AlgorithmIdentifier ::=
 * Idendifies the elements cryptographic algorithms utilized in the digital signature process.
 */
public class CertificateInfo extends Sequence {
  
  /**
   * Signature algorithm OIDs used as keys of ALGORITHM_NAMES; serialize looks them up with the
   * printable OID of the certificate's signature algorithm.
   */
  private static final String ALGORITHM_OID_2001      = "1.2.643.2.2.3";
  private static final String ALGORITHM_OID_2012_256  = "1.2.643.7.1.1.3.2";
  private static final String ALGORITHM_OID_2012_512  = "1.2.643.7.1.1.3.3";

  /**
   * Each value holds three strings by position: index 0 is the signature algorithm name, index 1
   * the public key algorithm OID, index 2 the public key algorithm name. They are read by
   * getAlgorithmNameByOID, getAlgorithmPublicKeyOID and getAlgorithmPublicKeyName. The map is
   * filled once in the instance initializer of an anonymous HashMap subclass and is only read
   * afterwards.
   */
  private static Map<String, String[]> ALGORITHM_NAMES = new HashMap<String, String[]>() {
      {
          put( ALGORITHM_OID_2001, new String[] {"ГОСТ Р 34.11/34.10-2001", "1.2.643.2.2.19", "ГОСТ Р 34.10-2001"});
          put( ALGORITHM_OID_2012_256, new String[] {"ГОСТ Р 34.10-2012 для ключей длины 256 бит", "1.2.643.7.1.1.1.1", "ГОСТ Р 34.10-2012 256 бит"});
          put( ALGORITHM_OID_2012_512, new String[] {"ГОСТ Р 34.10-2012 для ключей длины 512 бит", "1.2.643.7.1.1.1.2", "ГОСТ Р 34.10-2012 512 бит"});
      }
  };

  public CertificateInfo(Sequence ci) throws Asn1ExtException, Asn1Exception {
    super(ci);
    // index points at the next unread child and advances only when a child is accepted. When the
    // version is absent, the serial number is read from position 0 and every later field shifts
    // down by one.
    int index = 0;
    // версия необязательна
    if (ci.size() > index && ci.get( index) instanceof ContextSpecific) {
      set( index, version = new CertificateVersion( (ContextSpecific) ci.get( index++)));
    }
    // Each required field is checked both for presence (size greater than index) and for its
    // expected class before the cast, so a short or malformed sequence fails with a message that
    // names the field.
    if (ci.size() <= index || !(ci.get( index) instanceof com.welrelix.asn1.Integer)) {
      throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", серийный номер");
    }
    set( index, serialNumber = (com.welrelix.asn1.Integer)ci.get( index++));
    if (ci.size() <= index || !(ci.get( index) instanceof Sequence)) {
      throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", идентификатор алгоритма");
    }
    set( index, algorithmIdentifier = new AlgorithmIdentifier( (Sequence) ci.get( index++)));
    if (ci.size() <= index || !(ci.get( index) instanceof Sequence)) {
      throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", издатель");
    }
    set( index, issuer = new Name( (Sequence)ci.get( index++)));
    if (ci.size() <= index || !(ci.get( index) instanceof Sequence)) {
      throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", период");
    }
    set( index, validity = new Validity( (Sequence)ci.get( index++)));
    if (ci.size() <= index || !(ci.get( index) instanceof Sequence)) {
      throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", субъект");
    }
    set( index, subject = new Name( (Sequence)ci.get( index++)));
    if (ci.size() <= index || !(ci.get( index) instanceof Sequence)) {
      throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", информация об открытом ключе");
    }
    set( index, subjectPubKeyInfo = new SubjectPublicKeyInfo( (Sequence)ci.get( index++)));
    // Extensions stay null unless a tag 3 element with a SEQUENCE inside is found; getExtensions
    // then returns null, and serialize writes an empty extensions section.
    extensions = null;
    ContextSpecific cs;
    // Every remaining child is scanned, not just the next one. Non-context-specific children and
    // other tag numbers are passed over, and if several tag 3 elements occur, the last one with a
    // SEQUENCE wins.
    for( ; ci.size() > index; index++) {
      if (ci.get( index).isContextSpecific()) {
        cs = (ContextSpecific)ci.get( index).asType();
        switch (cs.getNumber()) {
          case 3:
            // 48 - тип SEQUENCE
            if (cs.size() > 0 && cs.get( 0).getType() == 48) {
              // The parsed Extensions object is stored into cs, the context-specific element
              // obtained through asType, at its position 0.
              cs.set( 0, extensions = new Extensions((Sequence)cs.get( 0).asType()));
            }
            break;
        }
      }
    }
  }

  public CertificateVersion getCertificateVersion() {
    return version;
  }

  public com.welrelix.asn1.Integer getSerialNumber() {
    return serialNumber;
  }

  public AlgorithmIdentifier getAlgorithmIdentifier() {
    return algorithmIdentifier;
  }

  public Name getIssuer() {
    return issuer;
  }
  
  public Validity getValidity() {
    return validity;
  }
  
  public Name getSubject() {
    return subject;
  }

  /**
   * Returns the algorithm identifier taken from the public key info, as distinct from
   * getAlgorithmIdentifier, which returns the signature algorithm.
   */
  public AlgorithmIdentifier getPublicKeyIdentifiers() { return subjectPubKeyInfo.algorithms; }

  /**
   * Gives the key bytes only when the parsed key object is a PublicKey instance; otherwise it
   * returns null.
   */
  public byte[] getPublicKey() { return subjectPubKeyInfo.publicKey instanceof PublicKey ? ((PublicKey)subjectPubKeyInfo.publicKey).getKey() : null; }

  public Extensions getExtensions() {
    return extensions;
  }

  /**
   * Delegates the lookup of an attribute by OID to Name.find on the issuer; findSubjectRDN does
   * the same on the subject.
   */
  public RelativeDistinguishedName findIssuerRDN(String oid) throws Asn1ExtException {
    return issuer.find( oid);
  }
  
  public RelativeDistinguishedName findSubjectRDN(String oid) throws Asn1ExtException {
    return subject.find( oid);
  }
  
  /**
   * Exposes the public key info as a plain Sequence, because its own class is private.
   */
  public Sequence getSubjectPubKeyInfo() {
    return subjectPubKeyInfo;
  }

  /**
   * Формирует печатную версию объекта.
   * @param  parent Дочерний тэг печатной версии.
   * @param  ns     Пространство имён xml
   * @throws Asn1Exception
   */
  public void serialize( Element parent, String ns) throws Asn1Exception {
    // Every name and value element gets xml:lang set to this fixed value.
    String lang = "ru";
    String ns_prefix = "";
    String ns_url = "";
    // ns is split at the first '=': for example "x=y" gives ns_prefix "x:" and ns_url "y". Without
    // '=', or with '=' at position 0, both stay empty, so attributes get an empty namespace URI
    // and no prefix.
    int sp = ns.indexOf('=');
    if (sp > 0) {
      ns_prefix = ns.substring( 0, sp) + ":";
      ns_url = ns.substring( sp + 1);
    }
    Extension ext;
    // Without a version field the certificate is v1, the DEFAULT.
    Element section = createChildNS( parent, ns, "version", version != null ? version.toPrintableString() : "V1");
    section.setAttributeNS( ns_url, ns_prefix + "value", version != null ? version.getVersion() : "0");
    createChildNS( parent, ns, "serial-number", serialNumber.toPrintableString());
    section = createChildNS( parent, ns, "signature", null);
    Element child = createChildNS( section, ns, "algorithm", null);
    final String algorithmOID = algorithmIdentifier.getAlgorithm().toPrintableString();
    child.setAttributeNS( ns_url, ns_prefix + "id", algorithmOID);
    // The name comes from ALGORITHM_NAMES; an OID missing from the map yields the fixed Russian
    // text for an unknown algorithm.
    Element leaf = createChildNS( child, ns, "name", getAlgorithmNameByOID(algorithmOID));
    leaf.setAttribute( "xml:lang", lang);
    // The encoded parameters in hex ("0500" for NULL); no text when they are absent.
    createCDataChildNS( section, ns, "parameters", algorithmIdentifier.size() > 1 ? bytesToHex(algorithmIdentifier.get( 1).serialize()) : null);
    section = createChildNS( parent, ns, "issuer", null);
    // count is the number of RDN elements in the issuer. Each one is written as holding exactly
    // one attribute (count 1, order 1), and RDN order numbers start at 1.
    section.setAttributeNS( ns_url, ns_prefix + "count", "" + issuer.size());
    for( int i = 0; i < issuer.size(); i++) {
      child = createChildNS( section, ns, "rdn", null);
      child.setAttributeNS( ns_url, ns_prefix + "order", "" + (i + 1));
      child.setAttributeNS( ns_url, ns_prefix + "count", "" + 1);
      leaf = createChildNS( child, ns, "rdn-attr", null);
      leaf.setAttributeNS( ns_url, ns_prefix + "order", "1");
      leaf.setAttributeNS( ns_url, ns_prefix + "type", "" + ((RelativeDistinguishedName) issuer.get( i)).getValueType());
      leaf.setAttributeNS( ns_url, ns_prefix + "type-name", ((RelativeDistinguishedName) issuer.get( i)).getTypeName());
      leaf.setAttributeNS( ns_url, ns_prefix + "id", ((RelativeDistinguishedName) issuer.get( i)).getOID());
      Element detail = createChildNS( leaf, ns, "name", ((RelativeDistinguishedName) issuer.get( i)).getName());
      detail.setAttribute( "xml:lang", lang);
      detail = createChildNS( leaf, ns, "value", ((RelativeDistinguishedName) issuer.get( i)).getAttributeValue());
      detail.setAttribute( "xml:lang", lang);
    }
    section = createChildNS( parent, ns, "validity", null);
    // Both dates use the pattern day.month.year hours:minutes:seconds through Validity.format.
    createChildNS( section, ns, "notBefore", validity.format( validity.getNotBefore(), "dd.MM.yyyy HH:mm:ss"));
    createChildNS( section, ns, "notAfter", validity.format( validity.getNotAfter(), "dd.MM.yyyy HH:mm:ss"));

    section = createChildNS( parent, ns, "subject", null);
    section.setAttributeNS( ns_url, ns_prefix + "count", "" + subject.size());
    for( int i = 0; i < subject.size(); i++) {
      child = createChildNS( section, ns, "rdn", null);
      child.setAttributeNS( ns_url, ns_prefix + "order", "" + (i + 1));
      child.setAttributeNS( ns_url, ns_prefix + "count", "" + 1);
      leaf = createChildNS( child, ns, "rdn-attr", null);
      leaf.setAttributeNS( ns_url, ns_prefix + "order", "1");
      leaf.setAttributeNS( ns_url, ns_prefix + "type", "" + ((RelativeDistinguishedName) subject.get( i)).getValueType());
      leaf.setAttributeNS( ns_url, ns_prefix + "type-name", ((RelativeDistinguishedName) subject.get( i)).getTypeName());
      leaf.setAttributeNS( ns_url, ns_prefix + "id", ((RelativeDistinguishedName) subject.get( i)).getOID());
      Element detail = createChildNS( leaf, ns, "name", ((RelativeDistinguishedName) subject.get( i)).getName());
      detail.setAttribute( "xml:lang", lang);
      detail = createChildNS( leaf, ns, "value", ((RelativeDistinguishedName) subject.get( i)).getAttributeValue());
      detail.setAttribute( "xml:lang", lang);
    }
    section = createChildNS( parent, ns, "subject-public-key-info", null);
    child = createChildNS( section, ns, "public-key-algorithm", null);
    leaf = createChildNS( child, ns, "algorithm", null);
    // The public key algorithm OID and name are derived from the signature algorithm OID through
    // ALGORITHM_NAMES, not from subjectPubKeyInfo.algorithms; an unknown OID gives empty strings
    // for both.
    leaf.setAttributeNS( ns_url, ns_prefix + "id", getAlgorithmPublicKeyOID(algorithmOID));
    Element detail = createChildNS( leaf, ns, "name", getAlgorithmPublicKeyName(algorithmOID));
    detail.setAttribute( "xml:lang", lang);
    child = createChildNS( section, ns, "subject-public-key", null);
    if (subjectPubKeyInfo.publicKey instanceof PublicKey) {
      // The key's bit string is written as hex with a space separator. This happens only for keys
      // held as PublicKey.
      leaf = createChildNS( child, ns, "value", bytesToHex(((PublicKey)subjectPubKeyInfo.publicKey).getBitString(), " "));
    }
    leaf.setAttributeNS( ns_url, ns_prefix + "unused-bits", "" + 0);
    section = createChildNS( parent, ns, "extensions", null);
    String oid, ext_value;
    // i counts the extensions actually written. A skipped extension leaves i unchanged, so order
    // numbers run from 1 to count without gaps; for example, four extensions with one skipped give
    // orders 1 to 3 and count 3.
    int i = 0;
    // A certificate without extensions gets an empty section.
    for (Enumeration<Extension> items = extensions != null ? extensions.getEnumerator() : Collections.<Extension>emptyEnumeration(); items.hasMoreElements(); ) {
      ext = items.nextElement();
      // расширение 2.5.29.16 не выводится
      if ("2.5.29.16".equals(oid = ext.getObjectIdentifier())) {
        continue;
      }
      child = createChildNS( section, ns, "extension", null);
      child.setAttributeNS( ns_url, ns_prefix + "order", "" + (++i));
      child.setAttributeNS( ns_url, ns_prefix + "critical", ext.isCritical() ? "yes" : "no");
      child.setAttributeNS( ns_url, ns_prefix + "id", oid);
      leaf = createChildNS( child, ns, "name", OIDLib.getOIDName( oid));
      leaf.setAttribute( "xml:lang", lang);
      // The extension's own printable string is the default value.
      ext_value = ext.toPrintableString();
      // For the authority key identifier OID, the octet string is parsed as a SEQUENCE. If its
      // first element is a ContextDefine, the value becomes that element's printable form. An
      // Asn1Exception while parsing is swallowed, and the default value is kept.
      if (Extensions.ATH_KEY_IDENTIFIER.equals(oid)) {
        try {
          byte[] content = ext.getExtnValue().getOctetString();
          Sequence seq = new Sequence(content, 0);
          if (seq.size() > 0 && seq.get( 0).asType() instanceof ContextDefine) {
            ext_value = ((ContextDefine)seq.get( 0)).toPrintableString();
          }
        }
        catch( Asn1Exception ex) {
        }
      }
      // The value is written as CDATA, so its text is not escaped as markup.
      leaf = createCDataChildNS( child, ns, "value", ext_value);
      leaf.setAttribute( "xml:lang", lang);
    }
    // count is the number of extensions written.
    section.setAttributeNS( ns_url, ns_prefix + "count", "" + i);
  }

  /**
   * Used for the signature algorithm name; unknown OIDs get the fixed fallback text, not null.
   */
  private String getAlgorithmNameByOID( String oid) {
    final String[] algorithm = ALGORITHM_NAMES.get( oid);
    String name = "Неизвестный криптографический алгоритм.";
    if (algorithm != null) {
      name = algorithm[0];
    }
    return name;
  }

  /**
   * Returns an empty string for OIDs not in ALGORITHM_NAMES; getAlgorithmPublicKeyName does the
   * same.
   */
  private String getAlgorithmPublicKeyOID( String oid) {
    final String[] algorithm = ALGORITHM_NAMES.get( oid);
    String pk_oid = "";
    if (algorithm != null) {
      pk_oid = algorithm[1];
    }
    return pk_oid;
  }

  private String getAlgorithmPublicKeyName( String oid) {
    String[] algorithm = ALGORITHM_NAMES.get( oid);
    String name = "";
    if (algorithm != null) {
      name = algorithm[2];
    }
    return name;
  }

  /**
   * Set by the constructor. version is null when the certificate omits it, and extensions is null
   * when no tag 3 element is present; the other fields are always set or the constructor throws.
   */
  private CertificateVersion       version;
  private com.welrelix.asn1.Integer   serialNumber;
  private AlgorithmIdentifier      algorithmIdentifier;
  private Name                     issuer;
  private Validity                 validity;
  private Name                     subject;
  private SubjectPublicKeyInfo     subjectPubKeyInfo;
  private Extensions               extensions;
  

  /**
   * Holds the public key info, which must have at least two children: a SEQUENCE with the
   * algorithm and a BIT STRING with the key. Any other shape throws the same Asn1ExtException.
   * Both children are replaced in place by their wrappers, and the key wrapper is chosen by the
   * algorithm OID.
   */
  private class SubjectPublicKeyInfo extends Sequence {
    
    private SubjectPublicKeyInfo( Sequence seq) throws Asn1ExtException, Asn1Exception {
      super( seq);
      if (size() < 2) {
        throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", subject public key info");
      }
      // 48 - тип SEQUENCE
      if (get( 0).getType() != 48) {
        throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", subject public key info");
      }
      set( 0, algorithms = new AlgorithmIdentifier( (Sequence) get( 0)));
      // 3 - тип BIT STRING
      if (get( 1).getType() != 3) {
        throw new Asn1ExtException("Неверная структура X.509 сертификата%1.", ", subject public key info");
      }
      // SubjectPublicKey ::= BIT STRING
      if ("1.2.840.113549.1.1.1".equals( algorithms.getAlgorithm().toPrintableString())) {
        // RSAPublicKey ::= SEQUENCE {
        //   modulus INTEGER, -- n
        //   publicExponent INTEGER -- e }
        set( 1, publicKey = new RSAPublicKey( (BitString) get( 1)));
      } else {
        set( 1, publicKey = new PublicKey( (BitString) get( 1)));
      }
    }
    
    /**
     * publicKey is typed as Quantum so it can hold either an RSAPublicKey or a PublicKey; callers
     * test it with instanceof PublicKey before reading the key.
     */
    private AlgorithmIdentifier algorithms = null;
    private Quantum publicKey = null;
  }
  
}
