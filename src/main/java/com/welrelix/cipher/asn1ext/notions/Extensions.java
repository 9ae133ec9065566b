/*
 * Wraps an X.509 Extensions SEQUENCE and turns each recognised extension into a private typed
 * subclass of Extension that decodes its extnValue at construction. The parsing constructor builds
 * an Extension from each SEQUENCE element and picks a subclass by OID string. The public getters
 * find the first element with a given OID through getExtension and cast it to that subclass,
 * returning null, false or -1 when it is absent. Subject and authority key identifiers stay plain
 * Extensions and are decoded afresh on each call. Enumerator walks the same elements, skipping any
 * that are not Extensions.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.BitString;
import com.welrelix.asn1.ContextDefine;
import com.welrelix.asn1.ContextSpecific;
import com.welrelix.asn1.OIDLib;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class Extensions
    extends Sequence {
  /**
   * Masks are tested in KeyUsage.toPrintableString against the first byte of the KeyUsage bits,
   * with the second byte above it (its first bit, decipher only, is 0x8000).
   */
  public static final int NO_KEY_USAGE = 0x00;
  public static final int DIGITAL_SIGNATURE_KEY_USAGE = 0x80;
  public static final int NON_REPUDIATION_KEY_USAGE = 0x40;
  public static final int KEY_ENCIPHERMENT_KEY_USAGE = 0x20;
  public static final int DATA_ENCIPHERMENT_KEY_USAGE = 0x10;
  public static final int KEY_AGREEMENT_KEY_USAGE = 0x08;
  public static final int KEY_CERT_SIGN_KEY_USAGE = 0x04;
  public static final int OFFLINE_CRL_SIGN_KEY_USAGE = 0x02;
  /**
   * Shares 0x02 with OFFLINE_CRL_SIGN_KEY_USAGE, so a test against either mask gives the same
   * answer.
   */
  public static final int CRL_SIGN_KEY_USAGE = 0x02;
  public static final int ENCIPHER_ONLY_KEY_USAGE = 0x01;
  public static final int DECIPHER_ONLY_KEY_USAGE = 0x8000;

  /**
   * Matched by String.equals against getObjectIdentifier, so the dotted form must be exact; only
   * nine of these constants get a typed wrapper in the parsing constructor.
   */
  public static final String EXT_KEY_USAGE = "2.5.29.37";
  public static final String KEY_USAGE = "2.5.29.15";
  public static final String SUB_KEY_IDENTIFIER = "2.5.29.14";
  public static final String ATH_KEY_IDENTIFIER = "2.5.29.35";
  public static final String CRL_DISTR_POINTS = "2.5.29.31";
  public static final String ATH_INFO_ACCESS = "1.3.6.1.5.5.7.1.1";
  public static final String CERT_POLICIES = "2.5.29.32";
  public static final String BASIC_CONSTRAINTS = "2.5.29.19";
  public static final String CERTSRV_CA_VERSION = "1.3.6.1.4.1.311.21.1";
  public static final String SMIMECAPABILITIES = "1.2.840.113549.1.9.15";
  public static final String SUBJECT_SIGN_TOOL = "1.2.643.100.111";
  public static final String ISSUER_SIGN_TOOL = "1.2.643.100.112";
  public static final String OID_CERTIFICATE_TEMPLATE = "1.3.6.1.4.1.311.21.7";
  
  /**
   * Starts empty; elements are added with addExtension.
   */
  public Extensions() {
  }

  public Extensions(Sequence seq) throws Asn1ExtException, Asn1Exception{
    super(seq);

    // Elements that are not SEQUENCEs stay untouched, which is why getExtension and Enumerator
    // test instanceof Extension.
    for (int i = 0; i < this.size(); i++) {
      // SEQUENCE
      if (this.get(i).getType() == 48) {
        Extension e = new Extension( (Sequence) this.get(i));

        // The first matching OID picks the wrapper, and any other OID keeps the plain Extension
        // built just above, so every SEQUENCE slot holds an Extension afterwards; a wrapper that
        // throws while decoding aborts the whole constructor.
        if (EXT_KEY_USAGE.equals(e.getObjectIdentifier()))
          this.set(i, new ExtKeyUsage(e));
        else
        if (KEY_USAGE.equals(e.getObjectIdentifier()))
          this.set(i, new KeyUsage(e));
        else if (SUBJECT_SIGN_TOOL.equals(e.getObjectIdentifier()))
          this.set(i, new SubjectSignTool(e));
        else if (ISSUER_SIGN_TOOL.equals(e.getObjectIdentifier()))
          this.set(i, new IssuerSignTool(e));
        else
        if (CRL_DISTR_POINTS.equals(e.getObjectIdentifier()))
          this.set(i, new CrlDistrPoints(e));
        else
        if (ATH_INFO_ACCESS.equals(e.getObjectIdentifier()))
          this.set(i, new AthInfoAccess(e));
        else
        if (CERT_POLICIES.equals(e.getObjectIdentifier()))
          this.set(i, new CertPolicies(e));
        else
        if (BASIC_CONSTRAINTS.equals(e.getObjectIdentifier()))
          this.set(i, new BasicConstraints(e));
        else
        if (CERTSRV_CA_VERSION.equals(e.getObjectIdentifier()))
          this.set(i, new CertSrvCAVersion(e));
        else
          this.set(i, e);
      }
    }
  }

  public void addExtension(Extension ext) {
    // Appends the extension as given without wrapping it by OID, so the typed getters below expect
    // elements produced by the parsing constructor.
    super.add(ext);
  }

  public Extension getExtension(String oid) {
    Extension ext = null;

    // Stops at the first match, so with duplicate OIDs the earliest element wins; returns null
    // when none matches.
    for (int i = 0; i < this.size() && ext == null; i++) {
      if (this.get(i) instanceof Extension) {
        Extension e = (Extension) this.get(i);
        if (oid.equals(e.getObjectIdentifier()))
          ext = e;
      }
    }

    return ext;
  }

  public List<String> getExtKeyUsage() {
    Extension ext = this.getExtension(EXT_KEY_USAGE);
    if (ext != null) {
      // The cast relies on the parsing constructor having stored an ExtKeyUsage for this OID.
      return ( (ExtKeyUsage) ext).getExtKeyUsage();
    }
    return null;
  }

  public byte[] getKeyUsage() {
    Extension ext = this.getExtension(KEY_USAGE);
    if (ext != null) {
      return ( (KeyUsage) ext).getKeyUsage();
    }
    return null;
  }

  public SubjectKeyIdentifier getSubjectKeyIdentifier() throws Asn1Exception{
    SubjectKeyIdentifier identifier = null;
    Extension ext = this.getExtension(SUB_KEY_IDENTIFIER);
    if (ext != null) {
      // Decoded from the extnValue on every call, giving a new object each time.
      identifier = new SubjectKeyIdentifier(ext.getExtnValue());
    }
    return identifier;
  }

  public AuthorityKeyIdentifier getAuthorityKeyIdentifier() throws Asn1Exception{
    AuthorityKeyIdentifier identifier = null;
    Extension ext = this.getExtension(ATH_KEY_IDENTIFIER);
    if (ext != null) {
      identifier = new AuthorityKeyIdentifier(ext.getExtnValue());
    }
    return identifier;
  }

  public List<String> getCrlDistrPoints() {
    Extension ext = this.getExtension(CRL_DISTR_POINTS);
    if (ext != null) {
      return ( (CrlDistrPoints) ext).getCrlDistrPoints();
    }
    return null;
  }

  public List<String[]> getAthInfoAccess() {
    Extension ext = this.getExtension(ATH_INFO_ACCESS);
    if (ext != null) {
      return ( (AthInfoAccess) ext).getAthInfoAccess();
    }
    return null;
  }

  public boolean isBasicConstraints_cA() {
    Extension ext = this.getExtension(BASIC_CONSTRAINTS);
    // An absent extension counts as not a CA, so false rather than null.
    if (ext == null)
      return false;

    return ( (BasicConstraints) ext).getIs_cA();
  }

  public Integer getBasicConstraints_pathLenConstraint() {
    Extension ext = this.getExtension(BASIC_CONSTRAINTS);
    // Null both when the extension is absent and when it carries no path length INTEGER.
    if (ext == null)
      return null;
    return ( (BasicConstraints) ext).getPathLenConstraints();
  }

  public List<String> getCertPolicies() {
    Extension ext = this.getExtension(CERT_POLICIES);
    if (ext != null) {
      return ( (CertPolicies) ext).getCertPolicies();
    }
    return null;
  }

  public int getCertSrvCAVersion() throws Asn1Exception{
    Extension ext = this.getExtension(CERTSRV_CA_VERSION);
    if (ext != null) {
      return ( (CertSrvCAVersion) ext).getVersion();
    }
    // -1 marks an absent extension; a present one is decoded on each call through getVersion.
    return -1;
  }

  /**
   * Holds the key purpose OIDs in printable form, decoded once from the extnValue octets read as a
   * SEQUENCE.
   */
  private class ExtKeyUsage
      extends Extension {
    private List<String> extKeyUsage;

    private ExtKeyUsage(Extension ext) throws Asn1Exception{
      super(ext);
      this.extKeyUsage = new ArrayList<String> ();
      Sequence seq = new Sequence(ext.getExtnValue().getOctetString(), 0);
      for (int i = 0; i < seq.size(); i++) {
        // Other element types are skipped silently.
        if (seq.get(i).getType() == 6) { // ObjectIdentifier
          ObjectIdentifier id = (ObjectIdentifier) seq.get(i);
          this.extKeyUsage.add(id.toPrintableString());
        }
      }
    }

    private List<String> getExtKeyUsage() {
      return this.extKeyUsage;
    }

    public String toPrintableString() {
      StringBuilder printable = new StringBuilder();

      for (int i = 0; i < this.extKeyUsage.size(); i++) {
        if (i > 0)
          printable.append(", ");
        // Each OID is mapped to a name through OIDLib, and the names are joined with comma and
        // space.
        printable.append(OIDLib.getOIDName(this.extKeyUsage.get(i)));
      }
      return printable.toString();
    }
  }

  private class KeyUsage
      extends Extension {
    private BitString usage;

    private KeyUsage(Extension keyUsage) throws Asn1Exception{
      super(keyUsage);
      // The extnValue octets are decoded as a BIT STRING once; getKeyUsage returns its raw bytes.
      this.usage = new BitString(keyUsage.getExtnValue().getOctetString(), 0);
    }

    private byte[] getKeyUsage() {
      return this.usage.getBitString();
    }

    public String toPrintableString() {
      StringBuilder ps = new StringBuilder();
      // The first byte is the low byte. Bits {0x86} give 0x86 = 0x80|0x04|0x02: digital signature,
      // certificate signing and CRL signing. The raw bytes follow in hex.
      byte[] bits = usage.getBitString();
      // With a single byte the upper half stays zero, so the decipher only label never appears.
      int keyUsage = (bits[0] & 0xff) | (bits.length > 1 ? (bits[1] & 0xff) << 8 : 0);

      // Each set bit appends its label, with a separator only once something has been written.
      if ( (keyUsage & DIGITAL_SIGNATURE_KEY_USAGE) != 0)
        ps.append("Цифровая подпись");
      if ( (keyUsage & NON_REPUDIATION_KEY_USAGE) != 0) {
        if (ps.length() > 0)
          ps.append(", ");
        ps.append("Неотрекаемость");
      }
      if ( (keyUsage & KEY_ENCIPHERMENT_KEY_USAGE) != 0) {
        if (ps.length() > 0)
          ps.append(", ");
        ps.append("Шифрование ключей");
      }
      if ( (keyUsage & DATA_ENCIPHERMENT_KEY_USAGE) != 0) {
        if (ps.length() > 0)
          ps.append(", ");
        ps.append("Шифрование данных");
      }
      if ( (keyUsage & KEY_AGREEMENT_KEY_USAGE) != 0) {
        if (ps.length() > 0)
          ps.append(", ");
        ps.append("Согласование ключей");
      }
      if ( (keyUsage & KEY_CERT_SIGN_KEY_USAGE) != 0) {
        if (ps.length() > 0)
          ps.append(", ");
        ps.append("Проверка подписи сертификата");
      }
      if ( (keyUsage & OFFLINE_CRL_SIGN_KEY_USAGE) != 0) {
        if (ps.length() > 0)
          ps.append(", ");
        ps.append("Проверка подписи списка отзывов сертификатов");
      }
      if ( (keyUsage & ENCIPHER_ONLY_KEY_USAGE) != 0) {
        if (ps.length() > 0)
          ps.append(", ");
        ps.append("Толко шифрование ключей");
      }
      if ( (keyUsage & DECIPHER_ONLY_KEY_USAGE) != 0) {
        if (ps.length() > 0)
          ps.append(", ");
        ps.append("Только расшифровка ключей");
      }
      ps.append(" (");
      ps.append(bytesToHex(this.getKeyUsage()));
      ps.append(")");
      return ps.toString();
    }
  }

  private class CrlDistrPoints
      extends Extension {
    private List<String> points;

    private CrlDistrPoints(Extension crlDistrPoints) throws Asn1Exception {
      super(crlDistrPoints);
      points = new ArrayList<String> ();

      // Only the first DistributionPoint's fullName is read. Each primitive GeneralName's content
      // bytes become a String in the platform default charset; a constructed one, such as a
      // directory name, is skipped.
      Sequence seq1 = new Sequence(crlDistrPoints.getExtnValue().getOctetString(), 0);
      // SEQUENCE -> [0] distributionPoint -> [0] fullName
      if (seq1.size() > 0 && seq1.get(0).getType() == 48) {
        Sequence seq2 = (Sequence) seq1.get(0);
        // -96 is 0xA0, a constructed [0]; the outer one is distributionPoint, the inner one
        // fullName, and any mismatch leaves the list empty.
        if (seq2.size() > 0 && seq2.get(0).getType() == -96) {
          ContextSpecific cs1 = (ContextSpecific) seq2.get(0);
          if (cs1.size() > 0 && cs1.get(0).getType() == -96) {
            ContextSpecific cs2 = (ContextSpecific) cs1.get(0);

            for (int i = 0; i < cs2.size(); i++) {
              if (!cs2.get(i).isContextDefine())
                continue;
              ContextDefine cd = (ContextDefine) cs2.get(i);
              String p = new String(cd.getContext());
              this.points.add(p);
            }
          }
        }
      }
    }

    private List<String> getCrlDistrPoints() {
      return this.points;
    }

    public String toPrintableString() {
      StringBuilder crls = new StringBuilder();

      // Entries are numbered from 1, each with a fixed label before the stored string.
      for (int i = 0; i < this.points.size(); i++) {
        if (i > 0)
          crls.append(", ");
        crls.append("[");
        crls.append(i + 1);
        crls.append("]Точка распределения списка отзыва (CRL): Имя точки распространения: Полное имя: URL=");
        crls.append(this.points.get(i));
      }

      return crls.toString();
    }
  }

  private class AthInfoAccess
      extends Extension {
    /**
     * Each entry is a two-element array: the access method OID in printable form, then the
     * location's content bytes as a String.
     */
    List<String[]> authorityInfoAccess;

    private AthInfoAccess(Extension athInfoAccess) throws Asn1Exception{
      super(athInfoAccess);
      this.authorityInfoAccess = new ArrayList<String[]> ();

      Sequence seq1 = new Sequence(athInfoAccess.getExtnValue().getOctetString(), 0);
      for (int i = 0; i < seq1.size(); i++) {
        if (seq1.size() > 0 && seq1.get(i).getType() == 48) {
          Sequence seq2 = (Sequence) seq1.get(i);
          // An AccessDescription needs an OID first and a primitive context-tagged location
          // second; other shapes are skipped.
          if (seq2.size() > 1 && seq2.get(0).getType() == 6 && seq2.get(1).isContextDefine()) {
            String oid = ( (ObjectIdentifier) seq2.get(0)).toPrintableString();
            // Bytes become a String in the platform default charset.
            String address = new String( ( (ContextDefine) seq2.get(1)).getContext());

            this.authorityInfoAccess.add(new String[] {oid, address});

          }
        }
      }
    }

    private List<String[]> getAthInfoAccess() {
      return this.authorityInfoAccess;
    }

    public String toPrintableString() {
      StringBuilder aa = new StringBuilder();

      for (int i = 0; i < this.authorityInfoAccess.size(); i++) {
        if (i > 0)
          aa.append(", ");
        aa.append("[");
        aa.append(i + 1);
        aa.append("] Доступ к сведениям центра сертификации: метод доступа = ");
        // Shows both the OIDLib name and the OID itself for each access method.
        aa.append(OIDLib.getOIDName(this.authorityInfoAccess.get(i)[0]));
        aa.append(" (");
        aa.append(this.authorityInfoAccess.get(i)[0]);
        aa.append("), дополнительное имя = ");
        aa.append(this.authorityInfoAccess.get(i)[1]);
      }

      return aa.toString();
    }
  }

  private class BasicConstraints
      extends Extension {
    /**
     * Both fields keep these defaults when the encoding omits them.
     */
    private boolean is_cA = false;
    private Integer pathLenConstraint = null;

    private BasicConstraints(Extension basicConstraints) throws Asn1Exception{
      super(basicConstraints);

      try {
        // Any exception while decoding is caught below, leaving whatever was set before it.
        Sequence seq1 = new Sequence(basicConstraints.getExtnValue().getOctetString(), 0);
        // BOOLEAN
        if (seq1.size() > 0 && seq1.get(0).getType() == 1) {
          this.is_cA = ( (com.welrelix.asn1.Boolean) seq1.get(0)).isTrue();
        }
        // INTEGER, follows the optional cA flag
        if (seq1.size() > 0 && seq1.get(seq1.size() - 1).getType() == 2) {
          this.pathLenConstraint = new Integer( ( (com.welrelix.asn1.Integer) seq1.get(seq1.size() - 1)).intValue().intValue());
        }
      }
      catch (Exception e) {
      }

    }

    private boolean getIs_cA() {
      return this.is_cA;
    }

    private Integer getPathLenConstraints() {
      return this.pathLenConstraint;
    }

  }

  private class CertPolicies
      extends Extension {
    private List<String> policies;

    private CertPolicies(Extension certPolicies) throws Asn1Exception{
      super(certPolicies);
      this.policies = new ArrayList<String> ();

      Sequence seq1 = new Sequence(certPolicies.getExtnValue().getOctetString(), 0);
      // Proceeds only when the first element is a SEQUENCE, then takes the leading OID of each
      // PolicyInformation and ignores the rest of it.
      if (seq1.size() > 0 && seq1.get(0).getType() == 48) {
        for (int i = 0; i < seq1.size(); i++) {
          if (seq1.get(i).getType() == 48) {
            Sequence seq2 = (Sequence) seq1.get(i).asType();
            if (seq2.get(0).getType() == 6) {
              this.policies.add( ( (ObjectIdentifier) seq2.get(0)).toPrintableString());
            }
          }
        }
      }
    }

    private List<String> getCertPolicies() {
      return this.policies;
    }

    public String toPrintableString() {
      StringBuilder pps = new StringBuilder();
      for (int i = 0; i < this.policies.size(); i++) {
        // The separator is a bare comma, unlike the other printers here.
        if (i > 0)
          pps.append(",");
        pps.append("[").append(i + 1).append("] ");
        pps.append(OIDLib.getOIDName(this.policies.get(i)));
      }
      return pps.toString();
    }

  }

  private class CertSrvCAVersion
      extends Extension {
    private CertSrvCAVersion(Extension caVersion) throws Asn1Exception {
      super(caVersion);
    }

    public int getVersion() throws Asn1Exception{
      // The extnValue octets are decoded as an INTEGER on every call; no value is cached.
      return new com.welrelix.asn1.Integer(this.getExtnValue().getOctetString(), 0).intValue().intValue();
    }

  }

  public Enumeration<Extension> getEnumerator() {
    // Returns a fresh cursor positioned before the first element.
    return new Enumerator();
  }

  class Enumerator
      implements Enumeration<Extension> {
    /**
     * Index of the last element examined; -1 before the first call.
     */
    private int index = -1;

    public Enumerator() {
    }

    public boolean hasMoreElements() {
      boolean hasMore = false;
      // Looks ahead without moving index and is true if any later element is an Extension.
      int i = (this.index + 1);
      for (; i < size() && !hasMore; i++) {
        hasMore = (get(i) instanceof Extension);
      }
      return hasMore;
    }

    public Extension nextElement() {
      Extension e = null;

      // Advances past non-Extension elements; returns null when none remains, leaving index at the
      // last element checked.
      if ( (this.index + 1) < size()) {
        do {
          this.index++;
          if (get(this.index) instanceof Extension)
            e = (Extension) get(this.index);

        }
        while (e == null && (this.index + 1) < size());
      }
      return e;
    }
  }


}
