/*
 * Wraps an ASN.1 SET OF attribute type-value pairs as one RDN. The readers look only at the first
 * pair and return its OID, display name, type tag, class name or printable value. They return null
 * when the set is empty or the lookup throws.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.OIDLib;
import com.welrelix.asn1.Quantum;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.SetOf;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

public class RelativeDistinguishedName extends SetOf<AttributeTypeValue>{
	public RelativeDistinguishedName(SetOf<AttributeTypeValue> attributes) throws Asn1ExtException {
		super(attributes);
		// Each parsed element is replaced by an AttributeTypeValue built from it, so later
		// getAttributeTypeValue casts succeed. An element that is not a Sequence fails the cast
		// here.
		for (int i=0;i<this.size();i++)	this.setOf(i, new AttributeTypeValue((Sequence)this.get(i)));
	}
	
	public RelativeDistinguishedName(String oid, Quantum value) { 
		super(1);
	this.setOf(0, new AttributeTypeValue(oid,value));
	}
	
	/**
	 * Copies only the source's first pair, so any further pairs of a multi-valued RDN are dropped.
	 */
	public RelativeDistinguishedName(RelativeDistinguishedName rdn) throws Asn1ExtException {
		super();
		this.addOf(new AttributeTypeValue(rdn.getAttributeTypeValue(0)));
	}
	
	public AttributeTypeValue getAttributeTypeValue(int index) throws Asn1ExtException{
		return (AttributeTypeValue)this.get(index);
	}

	public String getOID() {
		String oid = null;
		if (this.size()>0) {
			try {oid = this.getAttributeTypeValue(0).getObjectIdentifier().toPrintableString();} catch (Exception x) {oid = null;}
		}
		return oid;
	}
	
	public String getName() {
		String name = null;
		String oid = getOID();
        if (oid!=null) {
            name = OIDLib.getOIDName(oid);
            // Falls back to the OID string itself when OIDLib returns no name for it.
            if (name == null) name = oid;
        }
		return name;
	}
	
	public String getValueType() {
		String type = null;
		if (this.size()>0) {
			try {type = ""+this.getAttributeTypeValue(0).getAttributeValue().getType();} catch (Exception x) {type = null;}
		}
		return type;
	}

	public String getTypeName() {
		String name = null;
		if (this.size()>0) {
			try {name = this.getAttributeTypeValue(0).getAttributeValue().getClass().getSimpleName();} catch (Exception x) {name = null;}
		}
		return name;
	}
	
	public String getAttributeValue() {
		String av = null;
		if (this.size()>0) {
			try {av = this.getAttributeTypeValue(0).getAttributeValue().toPrintableString();} catch (Exception x) {av = null;}
		}
		return av;
	}
	
	/**
	 * Only single-pair RDNs can compare equal: two sets that each hold the same two pairs still
	 * give false. This is an overload, not an override of equals(Object), so collections do not
	 * call it.
	 */
	public boolean equals(RelativeDistinguishedName rdn) throws Asn1ExtException{
		if ((rdn.size()==size())&&(size()==1))
		return rdn.getAttributeTypeValue(0).equals(this.getAttributeTypeValue(0));
		else return false;
	}

}
