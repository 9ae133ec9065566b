package com.welrelix.cipher.asn1ext;

import com.welrelix.asn1.Asn1Date;
import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.ContextSpecific;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.notions.AlgorithmIdentifier;
import com.welrelix.cipher.asn1ext.notions.CRLElement;
import com.welrelix.cipher.asn1ext.notions.CRLExtensions;
import com.welrelix.cipher.asn1ext.notions.Name;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * TBSCertList ::= SEQUENCE { version INTEGER OPTIONAL, signature AlgorithmIdentifier, issuer Name,
 * thisUpdate Time, nextUpdate Time OPTIONAL, revokedCertificates SEQUENCE OF entry OPTIONAL,
 * crlExtensions [0] EXPLICIT OPTIONAL }.
 */
public class TBSCertList extends Sequence {

  private Name issuer = null;
  private Asn1Date thisUpdate = null;
  private Asn1Date nextUpdate = null;
  private List<CRLElement> revokedCertificates = new ArrayList<CRLElement>();
  private CRLExtensions crlExtensions = null;

  /**
   * Fields are read in order and swapped in place for their typed classes. Each revoked entry is
   * swapped inside the parsed list itself, which the CRL shares, so the CRL writes CRLElement.
   */
  public TBSCertList(Sequence seq) throws Asn1Exception {
    super(seq);
    int index = 0;
    // 2 = INTEGER, 48 = SEQUENCE, 23 = UTCTime, 24 = GeneralizedTime
    if (size() > index && get(index).getType() == 2)
      index++;
    if (size() <= index || get(index).getType() != 48)
      throw new Asn1ExtException("Неверная структура CRL.");
    set(index, new AlgorithmIdentifier((Sequence) get(index++)));
    if (size() <= index || get(index).getType() != 48)
      throw new Asn1ExtException("Неверная структура CRL.");
    set(index, issuer = new Name((Sequence) get(index++)));
    if (size() <= index || !isTime(index))
      throw new Asn1ExtException("Неверная структура CRL.");
    thisUpdate = (Asn1Date) get(index++);
    if (size() > index && isTime(index))
      nextUpdate = (Asn1Date) get(index++);
    if (size() > index && get(index).getType() == 48) {
      Sequence revoked = (Sequence) get(index++);
      for (int i = 0; i < revoked.size(); i++) {
        if (revoked.get(i).getType() != 48)
          throw new Asn1ExtException("Неверная структура CRL.");
        CRLElement entry = new CRLElement((Sequence) revoked.get(i));
        revoked.set(i, entry);
        revokedCertificates.add(entry);
      }
    }
    // constructed context-specific [0]
    if (size() > index && get(index).getType() == -96)
      set(index, crlExtensions = new CRLExtensions((ContextSpecific) get(index)));
  }

  private boolean isTime(int index) {
    return get(index).getType() == 23 || get(index).getType() == 24;
  }

  public Name getIssuer() {
    return issuer;
  }

  public Date getThisUpdate() throws Asn1Exception {
    return thisUpdate.getDate();
  }

  /**
   * Null when the list gives no next update.
   */
  public Date getNextUpdate() throws Asn1Exception {
    return nextUpdate == null ? null : nextUpdate.getDate();
  }

  /**
   * Empty when nothing is revoked.
   */
  public List<CRLElement> getRevokedCertificates() {
    return revokedCertificates;
  }

  /**
   * Null when the list has no extensions.
   */
  public CRLExtensions getCrlExtensions() {
    return crlExtensions;
  }
}
