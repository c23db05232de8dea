/*
 * Turns a decoded Name into text. componentsOf walks each relative distinguished name and each
 * attribute inside it, decodes the value as a UTF8String and escapes it. It keeps only six known
 * attribute types, as key=value strings in encounter order. format joins those strings with
 * commas, reversing their order unless the first one is a common name.
 */
package app.x509;

import asn1.Utf8String;

import java.util.Vector;

public abstract class NameFormatter 
{
	
	/**
	 * Returns the recognized attributes of the name as "key=value" strings.
	 */
    public static Vector componentsOf(Name name, boolean upperCase)
    {
		Vector c = name.getComponents();
		Vector rett = new Vector();
		for (int i=0, l=c.size(); i<l; i++)
		{
				RelativeDistinguishedName x = (RelativeDistinguishedName) c.elementAt(i);
				Vector y = (Vector) x.getValue();
				
				for (int j=0, k=y.size(); j<k; j++)
				{
					AttributeTypeAndValue att = (AttributeTypeAndValue)y.elementAt(j);
					
					String k1 = (String)att.getAttributeType().getValue();
					byte[] k2 = (byte[])att.getAttributeValue().getValue();

					//actually the value could be a tagged value, but for now we are gonna assume it's a UTF8String.
					Utf8String ut =  new Utf8String("utf8str");
					ut.decode((byte[])att.getAttributeValue().getValue());

					String k2t = escapeValue(ut.getString());
						
					StringBuffer ll = null;
					
					if (k1.equalsIgnoreCase("2.5.4.3"))
					{
						ll = (upperCase ? new StringBuffer("CN=") : new StringBuffer("cn="));
					}
					else if (k1.equalsIgnoreCase("2.5.4.11"))
					{
						ll = (upperCase ? new StringBuffer("OU=") : new StringBuffer("ou="));
					}
					else if (k1.equalsIgnoreCase("2.5.4.10")) 
					{
						ll = (upperCase ? new StringBuffer("O=") : new StringBuffer("o="));
					}
					else if (k1.equalsIgnoreCase("2.5.4.7")) 
					{
						ll = (upperCase ? new StringBuffer("L=") : new StringBuffer("l="));
					}
					else if (k1.equalsIgnoreCase("2.5.4.8")) 
					{
						ll = (upperCase ? new StringBuffer("ST=") : new StringBuffer("st="));
					}
					else if (k1.equalsIgnoreCase("2.5.4.6")) 
					{
						ll = (upperCase ? new StringBuffer("C=") : new StringBuffer("c="));
					}
					else
					{
						// Any other attribute type is dropped, so the result can hold fewer
						// entries than there are attributes, or none.
						continue;
					}
							
					ll = ll.append(k2t);
					
					rett.addElement(ll.toString());
					
				}
		}
		return rett;
    }
    
    /**
     * Joins the components of the name with commas, common name first.
     */
    public static String format(Name name, boolean upperCase)
    {
    	Vector vb = componentsOf(name, upperCase);
    	// A name with no recognized attribute formats as the empty string.
    	if (vb.isEmpty())
    		return "";
    	// Lowercasing lets the CN test below match either case.
    	String s = (((String)vb.elementAt(0)).toLowerCase());
    	int i;
    	StringBuffer buff = new StringBuffer();
    	// l is the index of the last component; the last one is appended without a trailing comma.
    	int l = vb.size() - 1;
    	// Example: [CN=a, O=b, C=c] stays in order as CN=a,O=b,C=c, while [C=c, O=b, CN=a] is
    	// reversed to CN=a,O=b,C=c.
    	if (s.startsWith("cn="))
    	{ 
    		int h = l;
    		for (i=0; i<h; i++)
    		{
    			buff.append(((String)vb.elementAt(i)));
    			buff.append(",");
    		}
    		buff.append((String)vb.elementAt(h));
    	}
    	else
    	{
    		for (i=l; i > 0; i--)
    		{
    			buff.append(((String)vb.elementAt(i)));
    			buff.append(",");
    		}
    		buff.append(((String)vb.elementAt(0)));
    	}
    	return buff.toString();
    }

    public static String escapeValue(String input)
    {
    	// A value containing any listed character is wrapped whole in single quotes, leaving the
    	// characters themselves as they are; for example a,b becomes 'a,b'.
    	if ((input.indexOf(",") == -1 &&
    	   input.indexOf("+") == -1 &&
    	   input.indexOf("=") == -1 &&
    	   input.indexOf("\"") == -1 &&
    	   input.indexOf("\r") == -1 &&
    	   input.indexOf("<") == -1 &&
    	   input.indexOf(">") == -1 &&
    	   input.indexOf("#") == -1 &&
    	   input.indexOf(";") == -1 ))
    	{
			return input;
    	}
    	else
    	{
    		return (new StringBuffer("'").append(input)).append("'").toString();
    	}
    }

}
