/*
 * Represents a certificate extension whose value is an encoded SEQUENCE of UTF8 strings, either
 * decoded from an existing extension sequence or built from a list of strings. Decoding expects
 * OID, an optional BOOLEAN and an OCTET STRING, and keeps the inner sequence so toPrintableString
 * can list it comma-separated.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.OctetString;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.UTF8String;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Issuer Sign Tool
 */
public class IssuerSignTool extends Extension {
	public IssuerSignTool(Sequence sequence) throws Asn1Exception {
		super(sequence);

		int i = 0;
		// Tag 6 is OBJECT IDENTIFIER; i tracks the position because the BOOLEAN at index 1 may be
		// absent.
		if (size() < 1 || get(i).getType() != 6)
			throw new Asn1ExtException("Неверная структура данных Issuer Sign Tool.");
		objectIdentifier = (ObjectIdentifier) get(i++);

		if (size() < i + 1)
			throw new Asn1ExtException("Неверная структура данных Issuer Sign Tool.");
		// the critical flag is optional
		if (get(i).getType() == 1)
			critical = (com.welrelix.asn1.Boolean) get(i++);
		
		if (size() < i + 1 || get(i).getType() != 4)
			throw new Asn1ExtException("Неверная структура данных Issuer Sign Tool.");
		// Parses the OCTET STRING contents as a sequence, keeps it in signTool, and replaces the
		// element with a new OctetString of its re-encoding.
		this.set(i, this.extnValue = new OctetString((this.signTool = new SignTool(((OctetString) get(i)).getOctetString())).serialize()));
	}

	/**
	 * signTool stays null on this path, so toPrintableString of a list-built instance returns an
	 * empty string.
	 */
	public IssuerSignTool(List<String> signToolComponents) throws Asn1Exception {
		super(Extensions.ISSUER_SIGN_TOOL, false, createValue(signToolComponents));
	}

	/**
	 * For ["a", "b"] this yields an OCTET STRING holding the encoding of a SEQUENCE of two
	 * UTF8Strings; an empty list gives an empty SEQUENCE.
	 */
	private static OctetString createValue(List<String> signToolComponents) throws Asn1Exception {
		Sequence s = new Sequence();
		for (String c : signToolComponents) s.add(new UTF8String(c));
		return new OctetString(s.serialize());
	}

	private SignTool signTool = null;
	class SignTool extends Sequence {
		SignTool(byte[] value) throws Asn1Exception {
			super(value, 0);
		}
	}
	
	@Override
	public void serialize(Element parent) throws Asn1Exception {
		super.serialize(parent);
	}
	
	@Override
	public String toPrintableString() {
		StringBuilder r = new StringBuilder();
		if (this.signTool != null) {
			// A failure to print one element is swallowed so the remaining elements are still
			// listed.
			for (int i = 0; i < this.signTool.size(); i++) {
				if (r.length() > 0) r.append(", ");
				try {
					r.append(this.signTool.get(i).toPrintableString());
				} catch (Exception ex) {}
			}
		}
		return r.toString();
	}
}
