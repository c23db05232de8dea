/*
 * A SequenceOf of AttributeSet elements that adds and lists attributes through the inherited
 * component vector.
 */
package attributes;

import app.x509.AttributeSet;
import asn1.SequenceOf;

import java.util.Vector;

/**
 * A list of attributes, each an AttributeSet.
 */
public class AttributeList extends SequenceOf
{
	public AttributeList(String name)
	{
		// The AttributeSet named "attr" is the element object SequenceOf is built with.
		super(name, new AttributeSet("attr"));
	}

	public void addAttribute(AttributeSet attribute)
	{
		getComponents().addElement(attribute);
	}

	public Vector getAttributes()
	{
		return getComponents();
	}
}
