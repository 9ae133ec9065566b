/*
 * Holds a set of recipient entries and finds one by the certificate serial number. Both non-empty
 * constructors turn each SEQUENCE element (type 48) into a RecipientInfo, so getRecipientInfo's
 * cast holds for those elements.
 */
package com.welrelix.cipher.asn1ext;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.Integer;
import com.welrelix.asn1.Quantum;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.Set;

import java.io.IOException;
import java.io.InputStream;

public class RecipientInfos extends Set{
	
	public RecipientInfos(){ super(); }
	
	public RecipientInfos(Set set) throws Asn1ExtException, Asn1Exception{
		super();
		for(int i=0; i<set.size(); i++){
			// Elements of any other type are dropped, so indices may differ from the source set.
			if(set.get(i).getType() == 48)
				add(new RecipientInfo((Sequence)set.get(i)));
		}
	}
	
	public RecipientInfos(byte type, InputStream is) throws Asn1Exception, IOException{
		super(type, is);
		// assign RecipientInfo type to each inner Sequence
		Quantum q;
		// Parsed elements are replaced in place; a non-SEQUENCE element stays as read.
		for(int i=0; i<set.size(); i++){
			q = (Quantum)set.get(i);
			if(q.getType() == 48)
				set.set(i, new RecipientInfo((Sequence)q));
		}
	}
	
	public void addRecipientInfo(RecipientInfo recipient){ add(recipient); }
	
	public RecipientInfo getRecipientInfo(int index){ return (RecipientInfo)get(index); }
	
	public RecipientInfo getRecipientInfoByX509(X509certificate x509){
		RecipientInfo recipientInfo = null;
		Integer serialNumber = x509.getCertificateInfo().getSerialNumber();
		// Matches on serial number alone and stops at the first hit; returns null when none
		// matches.
		for(int i=0; i<size() && recipientInfo == null; i++){
			if(serialNumber.equals(getRecipientInfo(i).getIssuerSerialNumber()))
				recipientInfo = getRecipientInfo(i);
		}
		return recipientInfo;
	}
		
}
