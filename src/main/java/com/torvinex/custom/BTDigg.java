/*
 * Builds search URLs for one host and scrapes the returned HTML into MagneticLink entries, one per
 * result row. A caller fetches the address from getURLString and passes the body to parse, which
 * decodes it with the charset from getDecode.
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

public class BTDigg extends Entity implements MyXMLParser {

	@Override
	public String getHost() {

		return "http://btdigg.org/";
	}

	@Override
	public String getURLString(String keyWord, int page) {
		String url = null;
		try {
			// Encodes the keyword as UTF-8 form data, so keyword "a b" with page 2 gives the host
			// plus "search?q=a+b&p=2"; if encoding fails, null is returned.
			url = getHost() + "search?q=" + URLEncoder.encode(keyWord, "UTF-8")
					+ "&p=" + page;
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
		Element list = doc.getElementById("search_res");
		// Rows come from the second tbody inside the element with id search_res; fewer than two
		// tbody elements throw IndexOutOfBoundsException.
		list = list.getElementsByTag("tbody").get(1);
		Elements results = list.select(">tr");
		ArrayList<MagneticLink> array = new ArrayList<MagneticLink>();
		for (Element element : results) {
			// Inside each row's second cell, the first nested table's first anchor supplies the
			// title text and the second table's first anchor supplies the href.
			element = element.getElementsByTag("td").get(1);
			Element ele_title = element.getElementsByTag("table").first();
			Element ele_link = element.getElementsByTag("table").get(1);
			ele_title = ele_title.getElementsByTag("a").first();
			ele_link = ele_link.getElementsByTag("a").first();
			String title = ele_title.text();
			String link = ele_link.attr("href");
			array.add(new MagneticLink(title, link));
		}
		return array;
	}

}
