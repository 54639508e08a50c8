/*
 * Builds search URLs for one host and turns the returned HTML table into MagneticLink entries.
 * parse decodes the fetched body with the charset from getDecode, walks the first tbody, and keeps
 * each row's anchor title and the tail of its href.
 */
package com.torvinex.custom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BTSpread extends Entity implements MyXMLParser {

	@Override
	public String getHost() {
		return "http://www.btspread.com/";
	}

	@Override
	public String getURLString(String keyWord, int page) {
		String url = null;
		try {
			// For keyword "a b" and page 3 this yields the host plus "search/a+b/currentPage/3";
			// null comes back if UTF-8 encoding fails.
			url = getHost() + "search/"
					+ URLEncoder.encode(keyWord, "UTF-8") + "/" + "currentPage/" + page;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return url;

	}

	@Override
	public String getDecode() {

		return "UTF-8";
	}

	@Override
	public ArrayList<MagneticLink> parse(InputStream inputStream)
			throws IOException, AppException {
		String line = "";
		String readedStr = "";
		BufferedReader br = new BufferedReader(new InputStreamReader(
				inputStream, getDecode()));
		while ((line = br.readLine()) != null) {
			readedStr = readedStr + line;
		}
		br.close();
		Document doc = Jsoup.parse(readedStr);
		Element tbody = doc.getElementsByTag("tbody").first();
		// getElementsByTag searches all descendants, so rows of any table nested inside this tbody
		// are visited too.
		Elements trs = tbody.getElementsByTag("tr");
		ArrayList<MagneticLink> array = new ArrayList<MagneticLink>();
		for (Element tr : trs) {
			Element td = tr.getElementsByTag("td").first();
			Element a = td.getElementsByTag("a").first();
			String title = a.attr("title");
			String link = a.attr("href");
			int totalLength = link.length();
			// Only the last 40 characters of the href are kept, so a 50-character href keeps index
			// 10 onward; an href shorter than 40 characters throws
			// StringIndexOutOfBoundsException.
			String hash = link.substring(totalLength - 40) ;
			array.add(new MagneticLink(title, hash));
		}
		return array;
	}

}
