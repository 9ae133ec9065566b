/*
 * Wraps a certificate validity SEQUENCE of exactly two dates, notBefore then notAfter, each a
 * UTCTime or a GeneralizedTime. The constructor checks both tags before casting to Asn1Date, and
 * the getters convert to Date on every call.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Date;
import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Validity extends Sequence {
	private Asn1Date notBefore;
	private Asn1Date notAfter;
	public Validity(Sequence sequence) throws Asn1ExtException{
		super(sequence);
        // Any element count other than two fails. A wrong tag fails with a message naming whether
        // the start or the end time was at fault.
        if (sequence.size()!=2)
            throw new Asn1ExtException("Неверная структура X.509 сертификата%1.",", время действия сертификата");
        
        // 23 = UTCTime, 24 = GeneralizedTime
        if ((sequence.get(0).getType()!=23)&&(sequence.get(0).getType()!=24))
            throw new Asn1ExtException("Неверная структура X.509 сертификата%1.",", начало времени действия сертификата");        
        notBefore = (Asn1Date)sequence.get(0);
        
        if ((sequence.get(1).getType()!=23)&&(sequence.get(1).getType()!=24))
            throw new Asn1ExtException("Неверная структура X.509 сертификата%1.",", конец времени действия сертификата");        
        notAfter = (Asn1Date)sequence.get(1);
	}
	
	public Date getNotAfter() throws Asn1Exception {
		return notAfter.getDate();
	}
	
	public Date getNotBefore() throws Asn1Exception {
		return notBefore.getDate();
	}
	
	/**
	 * Creates a new SimpleDateFormat on each call, which formats in the default time zone.
	 */
	public String format(Date date,String format){
		return new SimpleDateFormat(format).format(date);
	}
}
