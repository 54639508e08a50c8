/*
 * Contract each site scraper meets: host, page charset, search URL for a keyword and page, and
 * parsing a fetched body into a list.
 */
package com.torvinex.custom;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface MyXMLParser {
	public String getHost();
	public String getDecode();
	public String getURLString(String keyWord, int page);
	public List parse(InputStream inputStream) throws IOException, AppException;
}
