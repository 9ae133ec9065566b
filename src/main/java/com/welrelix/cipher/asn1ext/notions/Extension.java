package com.welrelix.cipher.asn1ext.notions;

import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.OctetString;
import com.welrelix.asn1.Sequence;
import com.welrelix.cipher.asn1ext.Asn1ExtException;

/**
 * Extension ::= SEQUENCE { extnID OBJECT IDENTIFIER, critical BOOLEAN DEFAULT FALSE, extnValue
 * OCTET STRING }.
 */
public class Extension extends Sequence {

  protected ObjectIdentifier objectIdentifier = null;
  protected com.welrelix.asn1.Boolean critical = null;
  protected OctetString extnValue = null;

  /**
   * The BOOLEAN is written only for a critical extension. The value keeps the last slot even when
   * it is null, so subclasses fill it with set(size() - 1, ...).
   */
  public Extension(String oid, boolean critical, OctetString value) {
    super(critical ? 3 : 2);
    set(0, objectIdentifier = new ObjectIdentifier(oid));
    if (critical)
      set(1, this.critical = new com.welrelix.asn1.Boolean(true));
    set(size() - 1, extnValue = value);
  }

  /**
   * Reads the OID (tag 6), the optional BOOLEAN (tag 1) and the OCTET STRING value (tag 4). Also
   * copies another Extension.
   */
  public Extension(Sequence sequence) throws Asn1ExtException {
    super(sequence);
    int i = 0;
    if (size() <= i || get(i).getType() != 6)
      throw new Asn1ExtException("Неверная структура данных Extension.");
    objectIdentifier = (ObjectIdentifier) get(i++);
    if (size() > i && get(i).getType() == 1)
      critical = (com.welrelix.asn1.Boolean) get(i++);
    if (size() <= i || get(i).getType() != 4)
      throw new Asn1ExtException("Неверная структура данных Extension.");
    extnValue = (OctetString) get(i);
  }

  public String getObjectIdentifier() {
    return objectIdentifier.toPrintableString();
  }

  public OctetString getExtnValue() {
    return extnValue;
  }

  public boolean isCritical() {
    return critical != null && critical.isTrue();
  }

  /**
   * The value's printable form, empty while there is no value.
   */
  @Override
  public String toPrintableString() {
    return extnValue == null ? "" : extnValue.toPrintableString();
  }
}
