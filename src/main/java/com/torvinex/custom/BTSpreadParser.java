/*
 * Downloads a page with Jsoup and turns each row of its first table body into a MagneticLink,
 * built from the title and the address of the first link in the row's first cell. Calling stop()
 * from another thread sets a volatile flag that parse checks after the download and before each
 * row. If it is set, parse returns null. Any exception also makes parse return null.
 */
package com.torvinex.custom;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BTSpreadParser {

	static final int BUFFER_SIZE = 1024;
	private static final String ns = null;
	String tagclass = null;

	/**
	 * Volatile, so a stop() call made on another thread is seen by the running loop.
	 */
	private volatile boolean shouldStop;
	public List parse(String str) {
		
		shouldStop = false;
		List<MagneticLink> enties = null;
		
		try{
			Document document = Jsoup.connect(str).get();
			if (shouldStop) {
				document.empty();
				return enties;
			}
			Element table = document.getElementsByTag("tbody").first();
			Log.v("lsh","tbody:"+table);
			Elements allElements = table.getElementsByTag("tr");
				
			enties = new ArrayList<MagneticLink>();
			String title;
			String hash;
			String url;
			
			for(Element tr:allElements){
				if(shouldStop) {
					enties.clear();
					return null;
				}
				Element aElement = tr.getElementsByTag("td").first().getElementsByTag("a").first();
				title = aElement.attr("title");
				url = aElement.attr("href");
				// the info hash is the last 40 characters of the link
				int loc = url.length();
				// For a 60-character href this is substring(20, 60); hrefs shorter than 40 throw,
				// which the catch turns into null.
				hash = url.substring(loc-40, loc);
				enties.add(new MagneticLink(title, hash));
			}
						
			return enties;
		} 
		
		catch (Exception e) 
		{
			e.printStackTrace();
			try {
				return null;
			}  catch (Exception x) {
	            x.printStackTrace();
	            return null;
	        } 
			
			
		}
		
	}

	public void stop() {
		shouldStop = true;
	}
}
