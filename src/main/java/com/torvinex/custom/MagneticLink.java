/*
 * Holds a title and a magnet link. Input containing "magnet" is kept as is and anything else is
 * prefixed, so "abc" becomes "magnet:?xt=urn:btih:abc".
 */
package com.torvinex.custom;

import android.util.Log;

public class MagneticLink {
	public final String title;
	public final String link;
	public MagneticLink(String _title,String _hash)
	{
		title = _title;
		if(_hash.contains("magnet") )
		{
			link = _hash;
		}
		else
		{
			link = "magnet:?xt=urn:btih:"+_hash;
		}
		Log.v("lsh", "title:"+_title);
		
		
		
	}
	@Override
	public String toString()
	{
		return title;
	}
}
