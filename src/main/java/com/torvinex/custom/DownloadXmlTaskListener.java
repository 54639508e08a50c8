package com.torvinex.custom;

import java.util.List;

/**
 * A call-back for when a page has been downloaded and parsed.
 */
public interface DownloadXmlTaskListener {
	/**
	 * Called when the download and parse is done. The list is null if it
	 * failed.
	 */
	void onDownloadAndParseFinish(List list, String key);
}
