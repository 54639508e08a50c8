/*
 * Scrapes a list of keyword strings rather than magnet links. parse collects the text of the first
 * anchor in each element of class keyword, inside the first tbody of the first mainbody element.
 * getURLString returns null, so this parser supplies no search URL.
 */
package com.torvinex.custom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TopmoviewParser implements MyXMLParser {

	static final int BUFFER_SIZE = 1024;
	String tagclass = null;

	private static final String ns = null;

	public List parse(InputStream inputStream) throws IOException,
			AppException {
		String line = "";
		String readedStr = "";
		// the body was already decoded by the HTTP client and re-encoded
		// with the default charset
		BufferedReader br = new BufferedReader(new InputStreamReader(
				inputStream, "UTF-8"));
		while ((line = br.readLine()) != null) {
			readedStr = readedStr + line;
		}
		br.close();
		Document doc = Jsoup.parse(readedStr);
		Element tbody = doc.getElementsByClass("mainbody").first();
		tbody = tbody.getElementsByTag("tbody").first();
		Elements lis = tbody.getElementsByClass("keyword");
		ArrayList<String> array = new ArrayList<String>();
		for (Element li : lis) {
			Element a = li.getElementsByTag("a").first();
			String title = a.text();
			array.add(title);

		}
		return array;
	}

	@Override
	public String getHost() {

		return "http://www.baidu.com/";
	}

	@Override
	public String getDecode() {
		// Given to the HTTP client as its default content charset, while parse always reads the
		// stream as UTF-8.
		return "GBK";
	}

	@Override
	public String getURLString(String keyWord, int page) {
	

		return null;
	}

}
