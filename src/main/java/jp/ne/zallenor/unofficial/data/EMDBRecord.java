/*
 * Raw ArrayList subtype adding only the two inherited constructors.
 */
package jp.ne.zallenor.unofficial.data;

import java.util.ArrayList;

public class EMDBRecord extends ArrayList
{
	public EMDBRecord()
	{
		super();
	}
	
	public EMDBRecord( final int aCapacity )
	{
		super( aCapacity );
	}
}
