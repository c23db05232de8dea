/*
 * Models an ASN.1 sequence of an object identifier followed by an optional parameters element.
 * getEncoded reads the fields through getValue, passes the current field objects to addComponent
 * again, and then encodes. The field objects may have been replaced by setAlgorithm or
 * setParameters. The first result is cached in encoded.
 */
package app.x509;

import asn1.Asn1Identifier;
import asn1.ObjectID;
import asn1.Null;
import asn1.Sequence;

public class AlgorithmIdentifier   extends Sequence 
{
	public ObjectID algorithm = new ObjectID("algorithm");	
	public Asn1Identifier parameters = new Asn1Identifier("parameters");
	public byte[] encoded;
	
	public AlgorithmIdentifier(String name)
	{
		super(name);
		initFields();
	}

	/**
	 * The parameters element is filled with the encoding of an ASN.1 Null rather than being left
	 * absent.
	 */
	public static AlgorithmIdentifier create(String type, String algorithmOid)
	{
		AlgorithmIdentifier ai =  new AlgorithmIdentifier(type);
		ObjectID objID = new ObjectID("algorithm");
		objID.setValue(algorithmOid);
		ai.setAlgorithm(objID);
		
		Null obj = new Null("null");
		Asn1Identifier asn1Params = new Asn1Identifier("parameters");
		asn1Params.setValue(obj.getEncoded());
		ai.setParameters(asn1Params);
		
		return ai;
	}
	public Asn1Identifier getParameters()
	{
		return parameters;
	}
	
	public void initFields()
	{
		super.addComponent(algorithm);
		super.addComponent(parameters);
		parameters.setOptional(true);
	}

	/**
	* Returns the encoding of this ASN1 item.
	*/
	@Override
	public byte[] getEncoded()
	{
		// Once the cache is set, it is returned even if the setters replace a field afterwards.
		if (this.encoded != null)
		{
			return this.encoded;
		}
		super.getValue();	// it has to read fields
		initFields();
		this.encoded = super.getEncoded();
		return encoded;
	}

	public void setAlgorithm(ObjectID algorithm)
	{
		this.algorithm = algorithm;
	}
	
	public void setParameters(Asn1Identifier parameters)
	{
		this.parameters = parameters;
	}
	
	public ObjectID getAlgorithm()
	{
		return algorithm;
	}
	
}
