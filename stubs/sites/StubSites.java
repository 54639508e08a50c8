package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

/**
 * Stand-in for the web sites the app scrapes, which cannot be reached here: the search pages of
 * www.btspread.com (/search/&lt;keyword&gt;/currentPage/&lt;n&gt;) and www.storetorrent.net
 * (/s/&lt;keyword&gt;/&lt;n&gt;), and the hot-keyword page that config topmovieurl names (/buzz,
 * served as GBK). One HTTP server on a loopback port answers them from catalog.txt (info hash, tab,
 * title) and hotlist.txt beside this file. While it runs, commons-httpclient's "http" protocol
 * connects every request to it, whatever host the URL names.
 */
public class StubSites {

	private static final int PAGE_SIZE = 10;

	private static final Pattern BTSPREAD = Pattern.compile("/search/(.+)/currentPage/(\\d+)");
	private static final Pattern STORETORRENT = Pattern.compile("/s/(.+)/(\\d+)");

	private static HttpServer server;

	private static final List<String> requests = Collections
			.synchronizedList(new ArrayList<String>());

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		final int port = server.getAddress().getPort();
		// Commons-httpclient's default http protocol connects to the host and port the URL names.
		// This one ignores both and always connects to the server's loopback port.
		Protocol.registerProtocol("http", new Protocol("http", new ProtocolSocketFactory() {

			public Socket createSocket(String host, int p, InetAddress localAddress,
					int localPort, HttpConnectionParams params) throws IOException {
				Socket socket = new Socket();
				socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port),
						params.getConnectionTimeout());
				return socket;
			}

			// The default factory binds the socket to localAddress and localPort. This one ignores
			// them and also drops the connection timeout.
			public Socket createSocket(String host, int p, InetAddress localAddress,
					int localPort) throws IOException {
				return createSocket(host, p);
			}

			public Socket createSocket(String host, int p) throws IOException {
				return new Socket(InetAddress.getLoopbackAddress(), port);
			}
		}, 80));
	}

	public static synchronized void stop() {
		if (server == null)
			return;
		Protocol.unregisterProtocol("http");
		server.stop(0);
		server = null;
		requests.clear();
	}

	/**
	 * The paths with queries that were asked for, in order.
	 */
	public static List<String> requests() {
		return new ArrayList<String>(requests);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(exchange.getRequestURI().toString());
		Matcher btspread = BTSPREAD.matcher(path);
		Matcher storetorrent = STORETORRENT.matcher(path);
		String page;
		String contentType = "text/html; charset=UTF-8";
		String charset = "UTF-8";
		if (btspread.matches()) {
			page = btspreadPage(find(btspread.group(1), btspread.group(2)));
		} else if (storetorrent.matches()) {
			page = storetorrentPage(find(storetorrent.group(1), storetorrent.group(2)));
		} else if (path.equals("/buzz")) {
			page = hotlistPage();
			// no charset in the header: the client falls back to the page's GBK
			contentType = "text/html";
			charset = "GBK";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = page.getBytes(charset);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The catalog entries whose titles hold the keyword, on the given page. The path was decoded
	 * once by the server; the site decodes the keyword once more, as the app encodes it twice.
	 */
	private static List<String[]> find(String keyword, String page) throws IOException {
		String wanted = URLDecoder.decode(keyword, "UTF-8").toLowerCase();
		List<String[]> found = new ArrayList<String[]>();
		for (String line : lines("catalog.txt")) {
			String[] entry = line.split("\t", 2);
			if (entry[1].toLowerCase().contains(wanted))
				found.add(entry);
		}
		int from = (Integer.parseInt(page) - 1) * PAGE_SIZE;
		if (from < 0 || from >= found.size())
			return new ArrayList<String[]>();
		return found.subList(from, Math.min(from + PAGE_SIZE, found.size()));
	}

	private static String btspreadPage(List<String[]> entries) {
		StringBuilder html = new StringBuilder(
				"<html><body><table class=\"data\"><thead><tr><th>名称</th><th>大小</th></tr></thead><tbody>\n");
		for (String[] entry : entries) {
			html.append("<tr><td><a title=\"").append(escape(entry[1]))
					.append("\" href=\"/detail/").append(entry[0]).append("\">")
					.append(escape(entry[1])).append("</a></td><td>1.2 GB</td></tr>\n");
		}
		return html.append("</tbody></table></body></html>").toString();
	}

	private static String storetorrentPage(List<String[]> entries) {
		if (entries.isEmpty())
			return "<html><body><div class=\"noresult\">没有找到相关结果</div></body></html>";
		StringBuilder html = new StringBuilder(
				"<html><body><div class=\"mlist\"><ul class=\"i_list\">\n");
		for (String[] entry : entries) {
			html.append("<li><a title=\"").append(escape(entry[1])).append("\" href=\"/h/")
					.append(entry[0]).append("\">").append(escape(entry[1]))
					.append("</a> <a href=\"magnet:?xt=urn:btih:").append(entry[0])
					.append("\">磁力链接</a></li>\n");
		}
		return html.append("</ul></div></body></html>").toString();
	}

	private static String hotlistPage() throws IOException {
		StringBuilder html = new StringBuilder(
				"<html><head><title>热门搜索</title></head><body><div class=\"mainbody\"><table><tbody>\n"
						+ "<tr><th>排名</th><th>关键词</th></tr>\n");
		int rank = 0;
		for (String keyword : lines("hotlist.txt")) {
			rank++;
			html.append("<tr class=\"keyword\"><td>").append(rank).append("</td><td><a href=\"#\">")
					.append(escape(keyword)).append("</a></td></tr>\n");
		}
		return html.append("</tbody></table></div></body></html>").toString();
	}

	private static List<String> lines(String name) throws IOException {
		InputStream in = StubSites.class.getResourceAsStream(name);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		List<String> lines = new ArrayList<String>();
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.trim().length() > 0)
				lines.add(line.trim());
		}
		reader.close();
		return lines;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
