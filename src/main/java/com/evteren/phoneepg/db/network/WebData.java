/*
 * Wraps an Apache HttpClient POST for form-encoded requests, plus static helpers that fetch a
 * bitmap over HttpURLConnection and check whether any network is connected. Each WebData instance
 * is bound to one URL: setHeader must run before PostDataStream to affect the request, and
 * PostDataStream stores the response so getHeader can return it afterwards. The returned stream is
 * the live response entity, so the caller reads and closes it.
 */
package com.evteren.phoneepg.db.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evteren.phoneepg.util.SLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class WebData {

	private final static String TAG = "WebData";
	private DefaultHttpClient httpClient = null;
	private HttpPost httpPost = null;
	private HttpResponse response = null;

	public WebData(String url) {

		// Both the connect and the socket read timeouts are 5000 ms.
		httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				5000);
		httpPost = new HttpPost(url);
	}

	public InputStream PostDataStream(Map<String, String> data)
			throws ClientProtocolException, IOException {

		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		for (Entry<String, String> m : data.entrySet()) {
			postData.add(new BasicNameValuePair(m.getKey(), m.getValue()));
		}
		// Pairs are UTF-8 form-encoded in the map's iteration order, which for a HashMap is
		// unspecified.
		httpPost.setEntity(new UrlEncodedFormEntity(postData,
				HTTP.UTF_8));
		response = httpClient.execute(httpPost);

		// A non-200 status is only logged; the body stream is still returned, so parsers also
		// receive error bodies.
		if (response.getStatusLine().getStatusCode() == 200) {
			// nothing
		} else {
			SLog.i(TAG, "资源不存在");
		}

		HttpEntity httpEntity = response.getEntity();

		InputStream inputStream;
		inputStream = httpEntity.getContent();
		
		return inputStream;
	}

	public void setHeader(Map<String, String> headers) {

		for (Entry<String, String> header : headers.entrySet()) {
			httpPost.addHeader(header.getKey(), header.getValue());
		}
	}

	/**
	 * Returns null until PostDataStream has run once.
	 */
	public HttpResponse getHeader() {

		return response;
	}
	
	public static Bitmap getPicData(String url){
		InputStream inSrteam = null;	
		Bitmap bitmap=null;
		try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
			// Only the connect timeout is set, at one second.
			conn.setConnectTimeout(1000);
			conn.setRequestMethod("POST");
			
			if(conn.getResponseCode()==200){
				inSrteam = conn.getInputStream();
				// decodeStream yields null for data it cannot decode; an OutOfMemoryError on a
				// large image is caught below, so that case also ends with null.
				bitmap = BitmapFactory.decodeStream(inSrteam);																									
			}
		} catch (OutOfMemoryError e) {
			if (e != null) {
				SLog.i(TAG, "==Memory overflow：" + e.toString());
			}
		} catch (Exception e) {
			if (e != null) {
				SLog.i(TAG, "==Exception：" + e.toString());
			}
		} finally{
			try {
				if (inSrteam != null) {
					inSrteam.close();
				}
			} catch (IOException e) {
				if (e != null) {
					SLog.i(TAG, "==IOException：" + e.toString());
				}
			}
		}
		// Null after any failure or a non-200 response.
		return bitmap;
	}
	
	/**
	 * Returns true as soon as any interface reports CONNECTED; false when the service or the array
	 * is unavailable.
	 */
	public static boolean getNetworkInfo(Context context){
		boolean isOn = false;
		ConnectivityManager cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != cManager) {
			NetworkInfo [] networkInfo =  cManager.getAllNetworkInfo();
			if (null != networkInfo) {
				for (int i = 0; i < networkInfo.length; i++) {
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED ) {
						return true;					
					}
				}
			}
		}
		
		return isOn;
	}
}
