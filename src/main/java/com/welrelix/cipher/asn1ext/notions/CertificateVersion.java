/*
 * Wraps the context-specific version element of a certificate, keeping the inner INTEGER when the
 * first child is one. getVersion returns the number as decimal text, and toPrintableString maps 0,
 * 1 and 2 to V1, V2 and V3. Both return "unknown" when no INTEGER was kept, and toPrintableString
 * also does so for any other number.
 */
package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.ContextSpecific;

import java.math.BigInteger;

/**
 * Версия сертификата.
 */
public class CertificateVersion extends ContextSpecific {
  
  public CertificateVersion( ContextSpecific cs) {
    super( cs);
    if (cs.size() > 0 && (cs.get( 0) instanceof com.welrelix.asn1.Integer)) {
      version = (com.welrelix.asn1.Integer)cs.get( 0);
    }
  }
  
  public String getVersion() {
    String v = "unknown";
    if (version != null) {
      BigInteger bi = version.intValue();
      if (bi != null) {
        v = "" + bi.intValue();
      }
    }
    return v;
  }
  
  @Override
  public String toPrintableString() {
    String v = "unknown";
    if (version != null) {
      BigInteger bi = version.intValue();
      if (bi != null) {
        int iv = bi.intValue();
        switch( iv) {
          case 0:
            v = "V1";
            break;
          case 1:
            v = "V2";
            break;
          case 2:
            v = "V3";
            break;
        }
      }
    }
    return v;
  }

  private com.welrelix.asn1.Integer version = null;

}
