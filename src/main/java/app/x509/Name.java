/*
 * A distinguished name that caches its encoding.
 */
package app.x509;

public class Name extends DistinguishedName 
{
	public byte[] encoded;
	public Name(String name)
	{
		super(name);
	}
	
    @Override
    public byte[] getEncoded()
    {
	 	if (encoded == null)
	 	{
	 		encoded = super.getEncoded();
	 	}
		return encoded;
    }
    
	@Override
	public void decode(byte[] value)
	{
			// Storing the input first makes getEncoded return exactly the decoded bytes.
			encoded = value;		
			super.decode(value);
	}

}
