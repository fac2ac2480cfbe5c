/*
 * Holds a File given at construction and returned unchanged by getValue.
 */
package jp.ne.zallenor.unofficial.data;

import java.io.File;

public class EMTextData
{
    private File value;
    
    public EMTextData( final File aValue )
    {
        this.value = aValue;
    }
    
    public File getValue()
    {
        return this.value;
    }
}
