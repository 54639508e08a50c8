/*
 * Builds search URLs for one host and scrapes result list items from the returned HTML into
 * MagneticLink entries. parse decodes the fetched body with the charset from getDecode and logs
 * the whole parsed document. It then reads each li under the first i_list element inside the first
 * mlist element.
 */
package com.torvinex.custom;

import android.util.Log;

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

public class StoreTorrent extends Entity implements MyXMLParser {

	@Override
	public String getHost() {
		return "http://www.storetorrent.net";
	}

	@Override
	public String getURLString(String keyWord, int page) {
		String url = null;
		try {
			// getHost has no trailing slash, so the path starts with "/s/"; keyword "a b" and page
			// 1 give the host plus "/s/a+b/1".
			url = getHost() + "/s/" + URLEncoder.encode(keyWord, "UTF-8") + "/"
					+ page;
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
		Log.v("lsh", doc.toString());
		Element tbody = doc.getElementsByClass("mlist").first();
		tbody = tbody.getElementsByClass("i_list").first();
		Elements lis = tbody.getElementsByTag("li");
		ArrayList<MagneticLink> array = new ArrayList<MagneticLink>();
		for (Element li : lis) {
			// Each li needs at least two anchors, or an exception is thrown. The first anchor
			// supplies the title attribute and the second the href, which MagneticLink keeps
			// unchanged when it contains "magnet".
			String title = li.getElementsByTag("a").first().attr("title");
			String hash = li.getElementsByTag("a").get(1)
					.attr("href");
			Log.v("lsh", "title:" + title + "hash:" + hash);
			array.add(new MagneticLink(title, hash));
		}
		return array;
	}

}
