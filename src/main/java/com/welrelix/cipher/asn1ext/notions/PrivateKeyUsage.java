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
 * notAfter. Either may be absent.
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
	// An empty sequence, or an element 0 that is neither GeneralizedTime nor context-tagged,
	// yields null.
	if (sequence.size() > 0) {
        // 24 = GeneralizedTime
        if (sequence.get(0).getType()==24) {
    		GeneralizedTime time = (GeneralizedTime)sequence.get(0).asType();
    		return time.getDate();
        }
        else
          if (sequence.get(0).isContextDefine()) {
        	  return getContextDefineTime((ContextDefine)(sequence.get(0)));
          }
    }
		return null;
	}
	
	public Date getNotAfter() throws Asn1Exception{
		// A sequence with fewer than two elements has no notAfter, so null is returned.
		if (sequence.size() > 1) {
	        if (sequence.get(1).getType()==24) {
	    		GeneralizedTime generalizedTime = (GeneralizedTime)sequence.get(1).asType();
	    		return generalizedTime.getDate();
	        }
	        else
	          if (sequence.get(1).isContextDefine()) {
	        	  return getContextDefineTime((ContextDefine)(sequence.get(1)));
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
