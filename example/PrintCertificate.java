/*
 * Reads a DER certificate from the path given as the first argument and prints its subject,
 * issuer, hex serial and validity bounds from the to-be-signed part. It then serializes the whole
 * certificate into a new namespace-aware DOM document and prints that as indented XML.
 */
import com.welrelix.cipher.asn1ext.X509certificate;
import com.welrelix.cipher.asn1ext.notions.CertificateInfo;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Prints the subject, issuer, serial number and validity of a DER certificate, then its XML.
 * Usage: java -cp target/classes example/PrintCertificate.java cert.der
 */
public class PrintCertificate {

  public static void main(String[] args) throws Exception {
    // With no argument, args[0] throws before anything is printed.
    X509certificate cert = new X509certificate(Files.readAllBytes(Path.of(args[0])));
    CertificateInfo info = cert.getCertificateInfo();
    System.out.println("Subject:    " + info.getSubject());
    System.out.println("Issuer:     " + info.getIssuer());
    // The serial is printed in base 16, so a serial of 0x1234 prints as 1234.
    System.out.println("Serial:     " + info.getSerialNumber().intValue().toString(16));
    System.out.println("Not before: " + info.getValidity().getNotBefore());
    System.out.println("Not after:  " + info.getValidity().getNotAfter());

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace awareness lets the namespace that serialize receives land on the elements, which
    // is how the tests look them up.
    factory.setNamespaceAware(true);
    Document doc = factory.newDocumentBuilder().newDocument();
    cert.serialize(doc, "c=urn:certificate");
    // An identity transformer copies the DOM unchanged to the writer, and the INDENT property adds
    // line breaks.
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    StringWriter xml = new StringWriter();
    t.transform(new DOMSource(doc), new StreamResult(xml));
    System.out.println(xml);
  }
}
