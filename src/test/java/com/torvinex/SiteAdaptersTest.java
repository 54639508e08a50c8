/*
 * Robolectric tests for the site adapters. BTDigg is checked directly: it builds a search URL and
 * parses a hand-built result page from a byte stream. The other three tests run DownloadXmlTask on
 * URLs whose paths StubSites answers. The shared listener records in heard every list the task
 * delivers, including null. Each of those tests runs finishDownloads before reading heard.
 */
package com.torvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torvinex.custom.BTDigg;
import com.torvinex.custom.BTSpread;
import com.torvinex.custom.DownloadXmlTask;
import com.torvinex.custom.DownloadXmlTaskListener;
import com.torvinex.custom.MagneticLink;
import com.torvinex.custom.StoreTorrent;

import sites.StubSites;

@RunWith(RobolectricTestRunner.class)
public class SiteAdaptersTest extends AppTestSupport {

	/**
	 * Holds null entries as well, so a size of one with a null element means exactly one callback
	 * that carried no list.
	 */
	private final List<Object> heard = new ArrayList<Object>();

	private final DownloadXmlTaskListener listener = new DownloadXmlTaskListener() {
		public void onDownloadAndParseFinish(List list, String key) {
			// The key is ignored; each task here passes "k".
			heard.add(list);
		}
	};

	@Test
	public void btDiggBuildsItsUrlAndParsesItsPage() throws Exception {
		BTDigg btdigg = new BTDigg();
		// The space in "a b" is expected as a plus sign, and the page number as the p parameter.
		assertEquals("http://btdigg.org/search?q=a+b&p=2", btdigg.getURLString("a b", 2));
		String row = "<tr><td>1</td><td><table><tr><td><a href='/x'>Some Title</a></td></tr></table>"
				+ "<table><tr><td><a href='magnet:?xt=urn:btih:ABC'>m</a></td></tr></table></td></tr>";
		// The first table holds only an empty row, so the test expects a link only from the row in
		// the second table: the title from its first anchor, the magnet URI from its second.
		String page = "<html><body><div id='search_res'><table><tbody><tr><td></td></tr></tbody>"
				+ "</table><table><tbody>" + row + "</tbody></table></div></body></html>";
		List<MagneticLink> links = btdigg.parse(new ByteArrayInputStream(page.getBytes("UTF-8")));
		assertEquals(1, links.size());
		assertEquals("Some Title", links.get(0).title);
		assertEquals("magnet:?xt=urn:btih:ABC", links.get(0).link);
	}

	@Test
	public void aMalformedPageGivesNull() throws Exception {
		// /buzz answers the GBK hot-keyword table rather than a StoreTorrent result list, so the
		// listener is expected to get null.
		new DownloadXmlTask(listener, new StoreTorrent(), "k", RuntimeEnvironment.getApplication())
				.execute("http://www.storetorrent.net/buzz");
		finishDownloads();
		assertEquals(1, heard.size());
		assertNull(heard.get(0));
	}

	@Test
	public void aFailedAnswerGivesNullWithoutARetry() throws Exception {
		// /missing matches no stub route, so StubSites answers 404 with no body.
		new DownloadXmlTask(listener, new BTSpread(), "k", RuntimeEnvironment.getApplication())
				.execute("http://www.btspread.com/missing");
		finishDownloads();
		assertEquals(1, heard.size());
		assertNull(heard.get(0));
		// StubSites logged one request, so the task made no second attempt after the 404.
		assertEquals(1, StubSites.requests().size());
	}

	@Test
	public void afterStopTheListenerHearsNothing() throws Exception {
		DownloadXmlTask task = new DownloadXmlTask(listener, new BTSpread(), "k",
				RuntimeEnvironment.getApplication());
		task.execute(new BTSpread().getURLString("Matrix", 1));
		// stop comes before finishDownloads, so the listener is expected never to be called.
		task.stop();
		finishDownloads();
		assertTrue(heard.isEmpty());
	}
}
