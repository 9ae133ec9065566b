/*
 * Models PKCS#7 enveloped data as a context-specific wrapper around one SEQUENCE of version,
 * recipient set and encrypted content info. For output it is built from an algorithm OID, an IV, a
 * cipher OID and the ciphertext, given either as one byte array or as a list of blocks. Otherwise
 * it is parsed from an existing context-specific element. The inner EncryptedContentInfo holds the
 * ciphertext in one of two forms behind AbstractEncryptedContent, so readers always get a list of
 * byte arrays. Recipients are added after construction through addRecipient.
 */
package com.welrelix.cipher.asn1ext;

import com.welrelix.asn1.Asn1Exception;
import com.welrelix.asn1.ContextDefine;
import com.welrelix.asn1.ContextSpecific;
import com.welrelix.asn1.ObjectIdentifier;
import com.welrelix.asn1.OctetString;
import com.welrelix.asn1.Quantum;
import com.welrelix.asn1.Sequence;
import com.welrelix.asn1.Set;
import com.welrelix.cipher.asn1ext.notions.AlgorithmIdentifier;

import java.util.ArrayList;
import java.util.List;

public class EnvelopedData extends ContextSpecific {

  /**
   * Version number that both building constructors write.
   */
  public static final int VERSION = 0;
  private com.welrelix.asn1.Integer version = null;
  private RecipientInfos recipients = null;
  private EncryptedContentInfo data = null;

  /**
   * Builds the single-block form, in which the ciphertext goes into one context-defined element.
   * The recipient set starts empty and is filled later through addRecipient.
   */
  public EnvelopedData(String encryptAlgOID, byte[] encryptIV, String encryptOID, byte[] encryptedData) {

    Sequence seq = new Sequence();
    this.add(seq);
    seq.add(version = new com.welrelix.asn1.Integer(VERSION));
    seq.add(recipients = new RecipientInfos());
    seq.add(data = new EncryptedContentInfo(encryptAlgOID, encryptIV, encryptOID, encryptedData));
  }

  /**
   * Builds the multi-block form: each list entry becomes its own OCTET STRING inside a
   * context-specific element, in list order.
   */
  public EnvelopedData(String transformAlgOID, byte[] transformIV, String transformOID, List<byte[]> dataContent) {

    Sequence seq = new Sequence();
    this.add(seq);
    seq.add(version = new com.welrelix.asn1.Integer(VERSION));
    seq.add(recipients = new RecipientInfos());
    seq.add(data = new EncryptedContentInfo(transformAlgOID, transformIV, transformOID, dataContent));
  }

  /**
   * Checks in order for a SEQUENCE, then an INTEGER version (tag 2), a SET of recipients (49) and
   * a SEQUENCE of content info (48). The first missing or mistyped part throws, with that part's
   * name as the message parameter. Elements past the third are not read.
   */
  public EnvelopedData(ContextSpecific cs) throws Asn1ExtException, Asn1Exception {
    super(cs);
    if (cs.size() >= 1 && cs.get(0).getType() == 48) {
      Sequence seq = (Sequence) cs.get(0).asType();
      if (seq.size() >= 1 && seq.get(0).getType() == 2) {
        version = (com.welrelix.asn1.Integer) seq.get(0).asType();
        if (seq.size() >= 2 && seq.get(1).getType() == 49) {
          recipients = new RecipientInfos((Set) seq.get(1));
          if (seq.size() >= 3 && seq.get(2).getType() == 48) {
            data = new EncryptedContentInfo((Sequence) seq.get(2));
          } else {
            throw new Asn1ExtException("Неверная структура PKCS#7, %1.", "data");
          }
        } else {
          throw new Asn1ExtException("Неверная структура PKCS#7, %1.", "recipients");
        }
      } else {
        throw new Asn1ExtException("Неверная структура PKCS#7, %1.", "version");
      }
    } else {
      throw new Asn1ExtException("Неверная структура PKCS#7, %1.", "EnvelopedData");
    }
  }

  /**
   * On the parsed path this returns whatever version the input carried, which need not equal
   * VERSION.
   */
  public int getVersion() {
    return version.intValue().intValue();
  }

  public void addRecipient(RecipientInfo recipient) {
    this.recipients.addRecipientInfo(recipient);
  }

  /**
   * Used together with getRecipientInfo to walk the recipients by index, from 0 up to this count
   * minus one.
   */
  public int sizeRecipient() {
    return this.recipients.size();
  }

  public RecipientInfo getRecipientInfo(int index) {
    return this.recipients.getRecipientInfo(index);
  }

  /**
   * Always returns a list: the single-block form yields one entry, and the block form yields one
   * entry per OCTET STRING child.
   */
  public List<byte[]> getEncryptedContentInfo_encryptedContent() {
    return data.getEncryptedContent();
  }

  public String getEncryptedContentInfo_algorithmOID() {
    return this.data.getEncryptAlgorithmOID();
  }

  public byte[] getEncryptedContentInfo_iv() {
    return this.data.getEncryptAlgorithmIV();
  }

   /**
    * Holds the content type OID, the algorithm identifier and the encrypted content at fixed
    * indexes 0, 1 and 2.
    */
   private class EncryptedContentInfo extends Sequence {

    private ObjectIdentifier oid = null;
    private AlgorithmIdentifier transformAlg = null;
    private AbstractEncryptedContent encryptedContent = null;

    /**
     * Single-block form, in which the raw ciphertext sits directly in a context-defined element.
     */
    private class EncryptedContentMono extends ContextDefine implements AbstractEncryptedContent{

      private EncryptedContentMono(ContextDefine cd) {
        super(cd);
      }

      private EncryptedContentMono(byte[] content) {
        super(content);
      }

      @Override
      public List<byte[]> getEncryptedContent() {
        List<byte[]> content = new ArrayList<byte[]>();
        content.add(this.getContext());
        return content;
      }
    }

    /**
     * Block form, in which the ciphertext is spread over OCTET STRING children of a
     * context-specific element.
     */
    private class EncryptedContentBlocks extends ContextSpecific implements AbstractEncryptedContent{

      private EncryptedContentBlocks(ContextSpecific cs) {
        super(cs);
      }

      private EncryptedContentBlocks(List<byte[]> blocks) {
        for (int i=0; i<blocks.size(); i++) {
          OctetString os = new OctetString(blocks.get(i));
          this.add(os);
        }
      }

      @Override
      public List<byte[]> getEncryptedContent() {
        List<byte[]> content = new ArrayList<byte[]>();
        for (int i=0; i<this.size(); i++) {
          Quantum q = this.get(i);
          // Children other than OCTET STRING (tag 4) are skipped. For example, three strings plus
          // one other element yield three arrays.
          if (q.getType() == 4) {
            content.add(((OctetString)q).getOctetString());
          }
        }
        return content;
      }
    }

    /**
     * The content type is always the PKCS#7 data OID. The algorithm parameters are the IV followed
     * by the cipher OID, the order in which getEncryptAlgorithmIV and getEncryptAlgorithmOID read
     * them back at indexes 0 and 1.
     */
    private EncryptedContentInfo(String transformAlgOID, byte[] transformIV, String transformOID, byte[] dataContent) {
      super(3);
      set(0, oid = new ObjectIdentifier("1.2.840.113549.1.7.1"));
      set(1, transformAlg = new AlgorithmIdentifier(transformAlgOID, new Object[]{transformIV, transformOID}));
      set(2, encryptedContent = new EncryptedContentMono(dataContent));
    }

    /**
     * Same layout as the constructor above, but the ciphertext blocks go into the block form.
     */
    private EncryptedContentInfo(String transformAlgOID, byte[] transformIV, String transformOID, List<byte[]> dataContent) {
      super(3);
      set(0, oid = new ObjectIdentifier("1.2.840.113549.1.7.1"));
      set(1, transformAlg = new AlgorithmIdentifier(transformAlgOID, new Object[]{transformIV, transformOID}));
      set(2, encryptedContent = new EncryptedContentBlocks(dataContent));
    }

    private EncryptedContentInfo(Sequence seq) throws Asn1ExtException {
      super(seq);
      if (seq.size() >= 1 && seq.get(0).getType() == 6) {
        oid = (ObjectIdentifier) seq.get(0);
        // The parsed algorithm element and content element are replaced in their slots by typed
        // wrappers, so later reads go through those wrappers. The OID is kept as parsed.
        if (seq.size() >= 2 && seq.get(1).getType() == 48) {
          set(1, transformAlg = new AlgorithmIdentifier((Sequence) seq.get(1)));
          if (seq.size() >= 3 && (seq.get(2).isContextDefine() || seq.get(2).isContextSpecific())) {
            // A context-defined element means a single ciphertext block; a context-specific
            // element means the block form.
            if (seq.get(2).isContextDefine()) {
              set(2, encryptedContent = new EncryptedContentMono((ContextDefine)seq.get(2)));
            } else {
               set(2, encryptedContent = new EncryptedContentBlocks((ContextSpecific)seq.get(2)));
            }
          } else {
            throw new Asn1ExtException("Неверная структура PKCS#7, %1.", "encrypted data");
          }
        } else {
          throw new Asn1ExtException("Неверная структура PKCS#7, %1.", "data encrypt algorithm");
        }
      } else {
        throw new Asn1ExtException("Неверная структура PKCS#7, %1.", "data oid");
      }
    }

    /**
     * Returns an empty string rather than null when the parameters are not a SEQUENCE or their
     * second element is not an OID. For example, parameters that hold only an IV give "".
     */
    private String getEncryptAlgorithmOID() {
      String algorithmOID = "";
      if (this.transformAlg != null && this.transformAlg.getParameters().getType() == 48) {
        Sequence seq = this.transformAlg.getParameters();
        if (seq.size() > 1 && seq.get(1).getType() == 6) {
          algorithmOID = ((ObjectIdentifier)seq.get(1)).toPrintableString();
        }
      }
      return algorithmOID;
    }

    /**
     * Returns null when the first parameter is missing or is not an OCTET STRING.
     */
    private byte[] getEncryptAlgorithmIV() {
      byte[] iv = null;
      if (this.transformAlg != null && this.transformAlg.getParameters().getType() == 48) {
        Sequence seq = this.transformAlg.getParameters();
        if (seq.size() > 0 && seq.get(0).getType() == 4) {
          iv = ((OctetString)seq.get(0)).getOctetString();
        }
      }
      return iv;
    }

    private List<byte[]> getEncryptedContent() {
      return this.encryptedContent.getEncryptedContent();
    }
  }
}
