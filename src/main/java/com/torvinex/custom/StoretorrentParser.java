/*
 * Scrapes a page with Jsoup for the first element of class mlist, then its first i_list element,
 * and reads each li item's first link as a title and a 40-character hash. Calling stop() sets a
 * volatile flag that JsoupParse checks after the download and before each item, returning null
 * when it is set. The public parse clears that flag and returns null without reading its argument.
 */
package com.torvinex.custom;

import android.content.Context;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StoretorrentParser extends WebChromeClient{

	static final int BUFFER_SIZE = 1024;
	private static final String ns = null;
	String tagclass = null;
	
	Context con;
	
	private volatile boolean shouldStop;
	public List parse(String contents) {
			shouldStop = false;
			return null;
	}

	private ArrayList<MagneticLink> JsoupParse(String str){
		try{
			Document document = Jsoup.connect(str).get();
			// A stop requested while the page was downloading discards the result.
			if (shouldStop) {
				document.empty();
				return null;
			}
			Element table = document.getElementsByClass("mlist").first();
			Element ul = table.getElementsByClass("i_list").first();
			Elements li = ul.getElementsByTag("li");
			ArrayList<MagneticLink> enties = new ArrayList<MagneticLink>();
				
			String title;
			String hash;
			for(Element magnet:li){
				if(shouldStop) {
					enties.clear();
					return null;
				}
				Element aElement = magnet.getElementsByTag("a").first();
				title = aElement.attr("title");
				// strip the label and spaces, leaving only the 40-character info hash
				hash = aElement.text();
				hash = hash.replace("Hash", "");
				hash = hash.replace(" ", "");
				// Items whose cleaned text is not exactly 40 characters are skipped, so a link
				// reading "Hash abc" adds nothing.
				if(hash.length() == 40)
					enties.add(new MagneticLink(title, hash));
			}
				
			return enties;
		}catch(Exception e){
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
