/*
 * Builds and reads X.500-style distinguished names as an ordered sequence of
 * RelativeDistinguishedName entries. A name can be copied, parsed from an LDAP string, built from
 * a map keyed by attribute names or OIDs, or decoded from a sequence of SETs. Attribute names are
 * resolved to OIDs through OIDLib, and factory picks the ASN.1 string type for each value by its
 * OID. toString renders the entries back as comma-joined name="value" pairs.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.IA5String;
import com.welrelix.asn1.NumericString;
import com.welrelix.asn1.OIDLib;
import com.welrelix.asn1.PrintableString;
import com.welrelix.asn1.Quantum;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.SequenceOf;
import com.welrelix.asn1.Set;
import com.welrelix.asn1.SetOf;
import com.welrelix.asn1.UTF8String;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class Name extends SequenceOf<RelativeDistinguishedName> {
    public Name() {
    }

    /**
     * Adds the RDN objects that n holds directly, without wrapping them again.
     */
    public Name(Name n) throws Asn1ExtException, Asn1Exception {
        super();
        for (int i = 0; i < n.size(); i++) {
            super.addOf(n.getRDN(i));
        }
    }

    public Name(String rdns) throws Asn1Exception {
        super();
        try {
            // LdapName lists RDNs rightmost first, so "CN=x,C=RU" yields the C entry before CN.
            LdapName ldapName = new LdapName(rdns);
            for (Rdn rdn : ldapName.getRdns()) {
                String oid = rdn.getType().trim();
                if (oid.contains("OID.")) oid = oid.replaceAll("OID.", "");
                if (oid.contains("oid.")) oid = oid.replaceAll("oid.", "");
                String val = rdn.getValue().toString().trim();
                if (!oid.matches("^[\\d\\.]*$")) {
                    oid = OIDLib.getOIDByName(oid);
                }
                if (oid != null) this.add(oid, val);
            }
        } catch (InvalidNameException x) {
        	// A malformed LDAP string surfaces as Asn1ExtException.
        	throw new Asn1ExtException("Неверная структура данных Subject Public Key Info.");
        }
    }

    /**
     * Entries follow the map's iteration order; keys that are neither dotted OIDs nor known names
     * are dropped.
     */
    public Name(Map<String, String> rdns) throws Asn1Exception {
        for (Map.Entry<String, String> rdn : rdns.entrySet()) {
        	String key = rdn.getKey().trim();
        	String oid = this.isOID(key) ? key : OIDLib.getOIDByName(key);
        	if (oid != null && !oid.isEmpty()) this.add(oid, rdn.getValue());
        }
    }

    /**
     * Every element must be a SET (tag 49), and each is replaced in place by a
     * RelativeDistinguishedName built from it.
     */
    public Name(Sequence rdns) throws Asn1ExtException {
        super(rdns);
        for (int i = 0; i < rdns.size(); i++) {
            if (rdns.get(i).getType() != 49)
                throw new Asn1ExtException("Неверная структура данных Relative Distinguished Name.");
            Set rdn = (Set) rdns.get(i);
            this.set(i, new RelativeDistinguishedName(new SetOf<AttributeTypeValue>(rdn)));
        }
    }

    public RelativeDistinguishedName getRDN(int index) throws Asn1ExtException {
        return (RelativeDistinguishedName) this.get(index);
    }

    public void add(String oid, String value) throws Asn1Exception {
        super.addOf(new RelativeDistinguishedName(oid, factory(oid, value)));
    }

    public void add(RelativeDistinguishedName rdn) throws Asn1Exception, Asn1ExtException {
        super.addOf(new RelativeDistinguishedName(rdn));
    }

    /**
     * Scans in order and returns the first RDN whose OID matches, or null if none does.
     */
    public RelativeDistinguishedName find(String oid) throws Asn1ExtException {
        RelativeDistinguishedName rdn = null;
        for (int i = 0; i < this.size(); i++) {
            RelativeDistinguishedName _rdn = this.getRDN(i);
            if (_rdn.getOID().equals(oid)) {
                rdn = _rdn;
                break;
            }
        }
        return rdn;
    }

    private Quantum factory(String oid, String value) throws Asn1Exception {
        Quantum o = null; 
        if ("1.2.840.113549.1.9.1".equals(oid)) {
            o = new IA5String(value);
        } else if ("1.2.643.3.131.1.1".equals(oid)) {
            o = new NumericString(value);
        } else if ("1.2.643.100.3".equals(oid)) {
            o = new NumericString(value);
        } else if ("1.2.643.100.1".equals(oid)) {
            o = new NumericString(value);
        } else if ("1.2.643.100.5".equals(oid)) {
            o = new NumericString(value);
        } else if ("2.5.4.6".equals(oid)) {
            o = new PrintableString(value);
        } else {
            o = new UTF8String(value);
        }
        return o;
    }

    /**
     * Values are quoted but not escaped; an Asn1Exception while reading an entry becomes an
     * InternalError.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (int i=0; i < this.size(); i++) {
            try {
                RelativeDistinguishedName rdn = this.getRDN(i);
                if (i > 0) b.append(",");
                b.append(rdn.getName()).append("=\"").append(rdn.getAttributeValue()).append("\"");
            } catch (Asn1Exception x) {
                throw new InternalError(x.getMessage());
            }
        }
        return b.toString();
    }

    public boolean isOID(String oid) {
        if (oid.endsWith(".")) return false;
        return (oid + ".").matches("([\\d]+\\.)+");
    }
}
