/*
 * Mutable holder for one String; finalize drops the reference when the instance is collected.
 */
package jp.ne.zallenor.unofficial.data;

public class EMStringData
{
	private String value;
	
	public EMStringData( final String aValue )
	{
		this.setValue( aValue );
	}
	
	protected void finalize()
	{
		this.value = null;
	}
	
	public void setValue( final String aValue )
	{
		this.value = aValue;
	}
	
	public String getValue()
	{
		return this.value;
	}
}
