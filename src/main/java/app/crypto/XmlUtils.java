/*
 * Converts between XML bytes and dom4j trees, and holds XML Encryption templates. parseXml reads
 * bytes with external entities and external DTD loading switched off. writeXml and
 * writeXmlFormatted print a Document or Element as UTF-8 with expanded empty tags, a configurable
 * indent and a configurable line separator. A failure in either direction becomes an
 * IllegalArgumentException that carries the underlying exception's text, and the CryptoUtils
 * helpers can also be reached through this class.
 */
package app.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import util.ByteArrays;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * XML 바이트 배열과 DOM 사이의 변환을 제공한다.
 */
public abstract class XmlUtils extends CryptoUtils {
  /**
   * Default separator that writeXmlFormatted uses when none is passed; it is public, static and
   * mutable, so changing it affects every later call.
   */
  public static String lineSeparator = "\r\n";

  public static String seedCbcNamespace = "http://www.crypto-vendor.example/2008/11/xmlenc#seed-cbc";

  /**
   * The Algorithm attribute and CipherValue are left empty; Id ED and the RetrievalMethod to #EK
   * pair this with encryptedKeyTemplate, whose DataReference points back to #ED.
   */
  public static String encryptedDataTemplate = "<enc:EncryptedData Id=\"ED\" Type=\"http://www.w3.org/2001/04/xmlenc#Element\" xmlns:enc=\"http://www.w3.org/2001/04/xmlenc#\">\n" +
                                               "  <enc:EncryptionMethod Algorithm=\"\"></enc:EncryptionMethod>\n" +
                                               "  <ds:KeyInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">\n" +
                                               "    <ds:RetrievalMethod URI=\"#EK\" Type=\"http://www.w3.org/2001/04/xmlenc#EncryptedKey\"></ds:RetrievalMethod>\n" +
                                               "  </ds:KeyInfo>\n" +
                                               "  <enc:CipherData><enc:CipherValue></enc:CipherValue></enc:CipherData>\n" +
                                               "</enc:EncryptedData>\n";
  /**
   * The Algorithm is fixed to RSA 1.5 key transport, and KeyName and CipherValue are left empty.
   */
  public static String encryptedKeyTemplate = "<enc:EncryptedKey Id=\"EK\" xmlns:enc=\"http://www.w3.org/2001/04/xmlenc#\">\n" +
                                              "  <enc:EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#rsa-1_5\"></enc:EncryptionMethod>\n" +
                                              "  <ds:KeyInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">\n" +
                                              "    <ds:KeyName></ds:KeyName>\n" +
                                              "  </ds:KeyInfo>\n" +
                                              "  <enc:CipherData><enc:CipherValue></enc:CipherValue></enc:CipherData>\n" +
                                              "  <enc:ReferenceList>\n" +
                                              "    <enc:DataReference URI=\"#ED\"></enc:DataReference>\n" +
                                              "  </enc:ReferenceList>\n" +
                                              "</enc:EncryptedKey>\n";

  /**
   * XML 바이트 배열로 부터 DOM을 생성한다.
   *
   * @param xml XML바이트 배열
   * @return XML Document
   */
  public static Document parseXml(byte[] xml) {
    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(xml);
      SAXReader reader = new SAXReader();
      // 외부 엔티티와 외부 DTD를 읽지 않는다
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      return reader.read(bais);
    } catch (Exception e) {
      // Every failure, including a null array, which the ByteArrayInputStream constructor rejects,
      // becomes an IllegalArgumentException with the original exception's text in its message.
      throw new IllegalArgumentException(new StringBuffer("unexpected error occurs in xml decoding : ").append(e).toString());
    }
  }

  /**
   * XML DOM으로 부터 바이트 배열을 생성한다.
   *
   * @param dom XML DOM
   * @return XML 바이트 배열
   */
  public static byte[] writeXml(Object dom) {
    // Passing null for both means the two-space indent and the class's lineSeparator apply.
    return writeXmlFormatted(dom, null, null);
  }

  /**
   * XML DOM으로 부터 바이트 배열을 생성한다.
   *
   * @param dom XML DOM
   * @param indent XML문서의 들여쓰기 기호
   * @param lineSeparator XML문서의 라인분리자
   * @return XML 바이트 배열
   */
  public static byte[] writeXmlFormatted(Object dom, String indent, String lineSeparator) {
    try {
      if (indent == null) {
        indent = "  ";
      }
      // The true switches newlines on, which is why an Element's output begins with a separator.
      OutputFormat format = new OutputFormat(indent, true, "UTF-8");
      format.setTrimText(true);
      // Empty elements print as an open and close tag pair, the same form the templates use.
      format.setExpandEmptyElements(true);

      if (lineSeparator != null) {
        format.setLineSeparator(lineSeparator);
      } else {
        // The parameter hides the field, so the default is reached through the class name.
        format.setLineSeparator(XmlUtils.lineSeparator);
      }
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      XMLWriter writer = new XMLWriter(baos, format);
      writer.write(dom);
      writer.flush();
      byte[] bytes = baos.toByteArray();
      // Element 출력 앞에 붙는 라인분리자를 제거한다
      if (dom instanceof Element) {
        // Drops as many leading bytes as the separator has characters: with the default CRLF the
        // first two bytes go. Document output is returned untrimmed.
        bytes = ByteArrays.tail(bytes,
            (lineSeparator != null)
            ? lineSeparator.length()
            : XmlUtils.lineSeparator.length());
      }
      return bytes;
    } catch (Exception e) {
      throw new IllegalArgumentException(new StringBuffer("unexpected error occurs in xml encoding : ").append(e).toString());
    }
  }
}
