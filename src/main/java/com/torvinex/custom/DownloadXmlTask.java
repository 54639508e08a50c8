/*
 * Fetches one page and parses it off the UI thread, then reports the result on the UI thread.
 * doInBackground downloads the URL through http_get, hands the stream to the MyXMLParser and keeps
 * the list in ls; onPostExecute then passes ls and key to the listener. stop clears the listener
 * and sets a flag that http_get checks, so a stopped task delivers no callback.
 */
package com.torvinex.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class DownloadXmlTask extends AsyncTask<String, Void, String> {

	private DownloadXmlTaskListener listener;
	/**
	 * Written by stop and read by http_get on the background thread, hence volatile.
	 */
	private volatile boolean shouldStop;
	private String key;
	private Context con;
	private MyXMLParser parser;
	/**
	 * Set in doInBackground and read in onPostExecute; stays null if fetching or parsing throws.
	 */
	private List ls = null;

	private static final int TIMEOUT_SOCKET = 10000;
	private static final int TIMEOUT_CONNECTION = 10000;

	/**
	 * 最多3次重试
	 */
	private static final int RETRY_TIME = 3;

	public static final String UTF_8 = "UTF-8";
	public static final String DESC = "descend";
	public static final String ASC = "ascend";

	public DownloadXmlTask(final DownloadXmlTaskListener tasklistener,
			MyXMLParser mxmlParser, String _key, Context context) {
		listener = tasklistener;
		parser = mxmlParser;
		key = _key;
		con = context;
		shouldStop = false;
	}

	@Override
	protected String doInBackground(String... url) {
		String response = "false";
		InputStream inputStream = null;
		try {
			String source = url[0];
			Log.v("lsh", "url:" + source);
			inputStream = http_get(url[0], parser.getHost());
			ls = parser.parse(inputStream);
		} catch (Exception e) {
			// 截获所有异常
		}
		// All exceptions are swallowed and the result string is always "false", so the listener
		// sees a failure only as a null list.
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null) {
			listener.onDownloadAndParseFinish(ls, key);
		}
		super.onPostExecute(result);
	}

	public void stop() {
		this.listener = null;
		this.shouldStop = true;
	}

	/**
	 * 从Http服务获取输入流.
	 * 
	 * @param url
	 *            url
	 * @return the HTTP data, or null when stopped.
	 */
	private InputStream http_get(final String url, final String referer)
			throws AppException {
		GetMethod httpGet = null;
		InputStream input = null;
		int time = 0;

		// Makes up to RETRY_TIME attempts. Each HttpException or IOException counts as one attempt
		// and sleeps a second; the third is rethrown through AppException.http or
		// AppException.network. A 200 response breaks out of the loop with the body.
		do {
			try {
				HttpClient httpClient = getHttpClient();
				httpGet = getHttpGet(url, referer);
				int statusCode = httpClient.executeMethod(httpGet);
				// Checked only after executeMethod returns, so stopping mid-request still waits
				// for the request but then yields null.
				if (shouldStop) {
					return null;
				}
				if (statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				} else if (statusCode == HttpStatus.SC_OK) {
					String content = httpGet.getResponseBodyAsString();
					// HttpClient decodes the body to a string, which is re-encoded with the
					// platform default charset before parse reads it.
					input = new ByteArrayInputStream(content.getBytes());
					break;
				}
			} catch (HttpException e) {
				// 发生致命的异常，可能是协议不对或者返回的内容有问题
				time++;
				if (time < RETRY_TIME) {

					try {
						Thread.sleep(1000L);
					} catch (InterruptedException ex) {
					}
				} else {
					e.printStackTrace();
					throw AppException.http(e);
				}
			} catch (IOException e) {
				// 发生网络异常
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException ex) {
					}
				} else {
					e.printStackTrace();
					throw AppException.network(e);
				}
			} finally {
				// 关闭低层Socket
				httpGet.releaseConnection();
				httpGet = null;
			}
		} while (time < RETRY_TIME);
		return input;

	}

	private HttpClient getHttpClient() {
		// Builds a fresh client for each attempt, with 10-second connect and read timeouts and the
		// parser's charset as the default for decoding responses.
		HttpClient httpClient = new HttpClient();
		// 设置默认的超时重试处理策略
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler());
		// 设置连接超时时间
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(TIMEOUT_CONNECTION);
		// 设置读数据超时时间

		httpClient.getHttpConnectionManager().getParams()
				.setSoTimeout(TIMEOUT_SOCKET);
		httpClient.getParams().setContentCharset(parser.getDecode());
		return httpClient;
	}

	private GetMethod getHttpGet(final String url, final String referer) {

		GetMethod httpGet = new GetMethod(url);
		httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);
		setHeaders(httpGet);
		return httpGet;
	}

	private void setHeaders(HttpMethod method) {
		method.setRequestHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;");

		method.setRequestHeader("Accept-Language", "zh-cn");

		method.setRequestHeader(
				"User-Agent",
				"Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.0.3) Gecko/2008092417 Firefox/3.0.3");
		method.setRequestHeader("Keep-Alive", "300");
		method.setRequestHeader("Connection", "Keep-Alive");
		method.setRequestHeader("Cache-Control", "no-cache");
	}

	/**
	 * Sets the Host header from the referer argument rather than deriving it from the URL.
	 */
	private static PostMethod getHttpPost(final String url, final String referer) {
		PostMethod httpPost = new PostMethod(url);
		httpPost.getParams().setSoTimeout(TIMEOUT_SOCKET);

		// 设置 请求头部 Host字段
		httpPost.setRequestHeader("Host", referer);

		return httpPost;
	}

}
