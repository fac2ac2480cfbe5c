/*
 * Holds a File set once in the constructor; no setter replaces it.
 */
package jp.ne.zallenor.unofficial.data;

import java.io.File;

public class EMBinaryData
{
    private File value;
    
    public EMBinaryData( final File aValue )
    {
        this.value = aValue;
    }
    
    public File getValue()
    {
        return this.value;
    }
}
