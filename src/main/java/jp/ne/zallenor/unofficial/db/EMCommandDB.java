/*
 * Maps command names to operation strings held in a Properties table, filled from a URL or by add.
 * Lookups drop everything from the first whitespace run onward, replacing it with "...", then
 * lowercase when ignoreCase is set: "Copy a b" becomes "copy...", while "ls" stays "ls".
 */
package jp.ne.zallenor.unofficial.db;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public class EMCommandDB
{
    private Properties database;
    private boolean ignoreCase;
	
	public EMCommandDB()
	{
        super();
        this.database = new Properties();
        this.ignoreCase = true;
	}
	
	public EMCommandDB( final URL aDBURL, final boolean aCase )
	{
        this();
		this.setIgnoreCase( aCase );
		this.load( aDBURL );
	}
	
	protected void finalize()
	{
		this.database.clear();
        this.database = null;
	}
	
	public void load( final URL aDBURL )
	{
		try
        {
            // An IOException is swallowed, leaving the table unchanged or partly loaded.
            this.database.load( aDBURL.openStream() );
        }
        catch( IOException aException )
        {
        }
	}
	
	public void setIgnoreCase( final boolean aCase )
	{
		this.ignoreCase = aCase;
	}
	
	public void add( final String aKey, final String aOperate )
	{
		// Keys are stored as given, so with ignoreCase on they must already be lowercase to match.
		this.database.setProperty( aKey, aOperate );
	}
	
	public void clear()
	{
		this.database.clear();
	}
	
	public boolean isRegist( final String aCommand )
	{
		// 引数部分を "..." に置き換えてコマンド名で検索する
		String key = aCommand.replaceFirst( "\\s+.+$", "..." );
		if( this.ignoreCase == true )
		{
			key = key.toLowerCase();
		}
		return this.database.containsKey( key );
	}
	
	public String get( final String aCommand )
	{
		String key = aCommand.replaceFirst( "\\s+.+$", "..." );
		if( this.ignoreCase == true )
		{
			key = key.toLowerCase();
		}
		// Returns null when the normalized key is absent.
		return this.database.getProperty( key, null );
	}
}
