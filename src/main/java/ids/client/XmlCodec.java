/*
 * Converts between XML bytes and dom4j objects. parseXml builds the Document that IdsClientApi
 * checks, and serializeFormatted writes a Document or Element back as indented UTF-8, with CRLF
 * lines by default. Both wrap any failure in IllegalArgumentException carrying the cause's text.
 */
package ids.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import util.ByteArrays;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public abstract class XmlCodec 
{
    public static Document parseXml(byte[] xml)
    {
        Document document = null;

        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(xml);

            SAXReader reader = new SAXReader();

            // external entities resolve to nothing
            reader.setEntityResolver(new EntityResolver()
            {
                // Returning an empty source instead of null keeps the parser from opening the
                // system id itself.
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });

            document = reader.read(bais);

            return document;
        }
        catch(Exception e)
        {
            // IdsClientApi.parseAndVerifyXRML turns this exception into fail code 401.
            throw new IllegalArgumentException("unexpected error occurs in xml decoding : "+e);
        }
    }

    public static byte[] serialize(Object xml) 
    { 
        return serializeFormatted(xml, null, null); 
    }

    public static byte[]
        serializeFormatted(Object xml, String _lineIndent, String _newLine)
    {
        try
        {
            // The indent defaults to two spaces and newlines are on. trimText drops whitespace
            // around text, and expandEmptyElements writes <a></a> instead of <a/>.
            OutputFormat format = new OutputFormat((_lineIndent==null ?
                                                    "  " : _lineIndent), true, "UTF-8");

            format.setTrimText(true);
            format.setExpandEmptyElements(true);

            if (_newLine != null) { format.setLineSeparator(_newLine); }
            else { format.setLineSeparator("\r\n"); }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            XMLWriter writer = new XMLWriter(baos, format);

            writer.write( xml ); writer.flush();

            byte[] serialized = baos.toByteArray();

            if (xml instanceof Element)
            {
                // skip the line separator written ahead of the element
                if (_newLine != null) { return ByteArrays.tail(serialized, _newLine.length()); }
                else { return ByteArrays.tail(serialized, 2); }
            }
            else { return serialized; }
        }
        catch(Exception e)
        {
            throw new IllegalArgumentException("unexpected error occurs in xml encoding : "+e);
        }
    }
}
