package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.ContextDefine;
import com.welrelix.asn1.GeneralizedTime;
import com.welrelix.asn1.OctetString;
import com.welrelix.asn1.Sequence;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The extension value is parsed as a SEQUENCE. Element 0 is read as notBefore and element 1 as
 * notAfter; a tagged element counts only under its own tag, [0] notBefore or [1] notAfter. Either
 * may be absent.
 */
public class PrivateKeyUsage  extends OctetString{
	private Sequence sequence = null;
	
	public PrivateKeyUsage(OctetString context) throws Asn1Exception {
		super(context);
		sequence = new Sequence(context.getOctetString(),0);
	}
	 
	public PrivateKeyUsage(byte[] context) throws Asn1Exception {
		super(context,0);
		sequence = new Sequence(this.getOctetString(),0);
	}       
	
	public Date getNotBefore() throws Asn1Exception{
	// An empty sequence, or an element 0 that is neither GeneralizedTime nor tagged [0],
	// yields null.
	if (sequence.size() > 0) {
        // 24 = GeneralizedTime
        if (sequence.get(0).getType()==24) {
    		GeneralizedTime time = (GeneralizedTime)sequence.get(0).asType();
    		return time.getDate();
        }
        else
          // -128 = [0]
          if (sequence.get(0).getType() == -128) {
        	  return getContextDefineTime((ContextDefine)(sequence.get(0)));
          }
    }
		return null;
	}
	
	public Date getNotAfter() throws Asn1Exception{
		// notAfter is element 1, or element 0 when that is tagged [1] (notBefore left out).
		// -127 = [1]
		int i = sequence.size() > 0 && sequence.get(0).getType() == -127 ? 0 : 1;
		if (sequence.size() > i) {
	        if (sequence.get(i).getType()==24) {
	    		GeneralizedTime generalizedTime = (GeneralizedTime)sequence.get(i).asType();
	    		return generalizedTime.getDate();
	        }
	        else
	          if (sequence.get(i).getType() == -127) {
	        	  return getContextDefineTime((ContextDefine)(sequence.get(i)));
	          }
		}
		return null;
	}
	
	private Date getContextDefineTime(ContextDefine cd_time) {
		String time = new String(cd_time.getContext());
		// A trailing "Z" becomes "-0000" so the Z pattern letter accepts it as a zero offset.
		if (time.substring(time.length()-1).equalsIgnoreCase("Z")) 
			time = time.substring(0,time.length()-1) + "-0000";
		try {
		    DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssZ");
		    return formatter.parse(time);
		}
		catch (Exception ignore) {
			return null;
		}
	}
	
}
