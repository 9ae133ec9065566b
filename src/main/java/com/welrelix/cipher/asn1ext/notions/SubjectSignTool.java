/*
 * Models an extension whose value is a UTF8String naming the signing tool. It is either built as
 * non-critical from a string or parsed from an extension SEQUENCE. Parsing walks the elements with
 * a moving index: an OBJECT IDENTIFIER, then an optional BOOLEAN critical flag, then an OCTET
 * STRING whose content is decoded as the UTF8String.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.OctetString;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.UTF8String;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

public class SubjectSignTool extends Extension {
	/**
	 * Вспомогательный класс-обертка для для строки с инфрмацией по СКЗИ
	 *
	 */
	class SignTool extends UTF8String {
		SignTool(byte[] value) throws Asn1Exception {
			super(value,0);
		}
		
		SignTool(String value) throws Asn1Exception {
			super(value);
		}
	}
	
	private SignTool signTool = null;
	
	public SubjectSignTool(String identifier) throws Asn1Exception {
		super(Extensions.SUBJECT_SIGN_TOOL, false,null);
		set(this.size()-1,new OctetString((signTool = new SignTool(identifier)).serialize()));
	}
	
	public SubjectSignTool(Sequence sequence) throws Asn1Exception{
		super(sequence);
		int index = 0;
		// 1. Object Identifier (tag 6)
		if (size()<1)
			throw new Asn1ExtException("Неверная структура данных Subject Sign Tool.");
		if (get(index).getType()!=6)
			throw new Asn1ExtException("Неверная структура данных Subject Sign Tool.");
		objectIdentifier = (ObjectIdentifier)get(index++);

		if (size()<index+1)
			throw new Asn1ExtException("Неверная структура данных Subject Sign Tool.");
		// optional BOOLEAN (tag 1)
		if (get(index).getType()==1)
			critical = (com.welrelix.asn1.Boolean)get(index++);

		if (size()>=index+1) {		
			// OCTET STRING (tag 4)
			if (get(index).getType()==4) {
				// The OCTET STRING content is decoded into a SignTool and encoded again, and the
				// rebuilt OCTET STRING replaces the original element and is also stored in
				// extnValue.
				this.set(index, extnValue = new OctetString((signTool = new SignTool((((OctetString)get(index)).getOctetString()))).serialize()));
				return;
			}
		}
		
		// Reached when no OCTET STRING follows, for example when the sequence holds only an OID
		// and a BOOLEAN.
		throw new Asn1ExtException("Неверная структура данных Subject Sign Tool.");
	}

	public String toPrintableString(){
		String r = "";
		// Returns an empty string when there is no SignTool or when decoding throws.
		if (signTool!=null) try{r = signTool.toPrintableString();} catch (Exception x){}
		return r;
	}
	
}
