/*
 * Models a PKCS#10 CertificationRequestInfo as an ASN.1 SEQUENCE of version, subject name, subject
 * public key info and optional attributes. Each element is kept both as a typed field and as the
 * same object in its sequence slot. The no-argument constructor builds placeholders to be filled
 * through the setters. The byte-array and Sequence constructors decode existing data, then run
 * initialize to check tags and swap the raw elements for typed wrappers.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.ContextSpecific;
import com.welrelix.asn1.OIDLib;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class CertificationRequestInfo
    extends Sequence {
  private Version version = null;
  private Name name = null;
  private SubjectPublicKeyInfo spki = null;
  private Attributes attrs = null;

  public CertificationRequestInfo() {
    // Four slots, one per element, in the order the structure defines.
    super(4);
    this.set(0, this.version = new Version(0));
    this.set(1, this.name = new Name());
    this.set(2, this.spki = new SubjectPublicKeyInfo());
    this.set(3, this.attrs = new Attributes());
  }

  public CertificationRequestInfo(byte[] certificationRequestInfo) throws Asn1Exception{
    super(certificationRequestInfo, 0);
    this.initialize();
  }

  public CertificationRequestInfo(Sequence sequence) throws Asn1Exception{
    super(sequence);
    this.initialize();
  }

  private void initialize() throws Asn1Exception{
    // Three elements is the minimum because the attributes slot is optional, and shorter input is
    // rejected before any get call.
    if (this.size() < 3)
      throw new Asn1ExtException("Неверная структура PKCS#10 данных.");

    // INTEGER
    if (this.get(0).getType() != 2)
      throw new Asn1ExtException("Неверная структура PKCS#10 данных.");
    this.set(0, this.version = new Version((com.welrelix.asn1.Integer) this.get(0)));

    // SEQUENCE
    if (this.get(1).getType() != 48)
      throw new Asn1ExtException("Неверная структура PKCS#10 данных.");
    this.set(1, this.name = new Name((Sequence) this.get(1)));

    // SEQUENCE
    if (this.get(2).getType() != 48)
      throw new Asn1ExtException("Неверная структура PKCS#10 данных.");
    this.set(2, this.spki = new SubjectPublicKeyInfo((Sequence) this.get(2)));

    // constructed context-specific [0]
    if (this.size() > 3 && this.get(3).getType() == -96) {
      this.set(3, this.attrs = new Attributes( (ContextSpecific) this.get(3)));
    }
  }

  public Version getVersion() {
    return this.version;
  }

  public Name getName() {
    return this.name;
  }

  public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
    return this.spki;
  }

  public Attributes getAttributes() {
    return this.attrs;
  }

  public void setRDNs(String rdns) throws Asn1Exception{
    try{
      LdapName ldapName = new LdapName(rdns);

      // LdapName lists RDNs from rightmost to leftmost, so "CN=A,O=B" adds O before CN.
      for (Rdn rdn : ldapName.getRdns()) {
        String oid = rdn.getType().trim();
        String val = rdn.getValue().toString().trim();
        // Dotted numeric types are used as they are; names go through OIDLib, and a name it cannot
        // resolve yields null, so that RDN is skipped.
        if (!oid.matches("^[\\d\\.]*$"))
          oid = OIDLib.getOIDByName(oid);

        if (oid != null)
          this.name.add(oid, val);
      }
    }catch(InvalidNameException e){
      throw new Asn1ExtException("Неверная структура данных Subject Public Key Info.");
    }
  }

  public void setRDNs(Name name) throws Asn1Exception{
    // Field and slot 1 are both updated so getName and the sequence hold the same object.
    this.name = name;
    this.set(1, name);
  }

  public void setSubjectPublicKeyInfo(String algorithmId, String[] parameters, byte[] publicKey){
    // Mutates the held object in place, so slot 2 needs no update.
    this.spki.setSubjectPublicKeyInfo(algorithmId, parameters, publicKey);
  }

  public void setSubjectPublicKeyInfo(Sequence spki) throws Asn1Exception{
    this.spki.set(spki);
  }

}
