/*
 * Same contract as MyXMLParser without the charset method, with parse typed to return MagneticLink
 * entries.
 */
package com.torvinex.custom;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public interface Parser {
	public String getHost();
	public String getURLString(String keyWord, int page);
	public ArrayList<MagneticLink> parse(InputStream inputStream) throws IOException, AppException;
}
