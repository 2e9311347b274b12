/*
 * Sends form-encoded POST requests to the app's backend and turns the reply into a ResponseVO,
 * raising ApplicationException when the reply carries errors. The public entry points build an
 * "_action/_subAction" query part and go through processServerRequest. That method either runs
 * postData2WebServer on the caller's thread or hands it to WebServerCommAsyncTask and waits for
 * the result. postData2WebServer adds encrypted login details from the cached AppConfig, appends
 * fixed request flags to the URL, sends through one lazily built static HttpClient and parses the
 * stream with PMLSAXParser. Transport and parse failures become error entries on the ResponseVO
 * rather than exceptions.
 */
package com.elvania.and.common.service;

import android.content.Context;
import android.os.AsyncTask;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.common.util.AppLoggingUtility;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.vo.AppConfig;
import com.elvania.and.resto.vo.ResponseVO;
import com.elvania.and.resto.vo.RowVO;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class has the common operations done by all services
 */
public class CommonService implements AndroidAppConstants {
    
	/**
	 * Used to read the cached app config, resource strings and the default request URL, and handed
	 * to the logging helper.
	 */
	protected Context context;
	/**
	 * Built on the first getHttpClient call and then shared by every instance and thread.
	 */
	private static HttpClient httpclt = null;
	private static CookieManager cookieManager;
	
	public CommonService(Context context) {
		this.context = context;
	}

	/**
	 * Runs the request on an AsyncTask thread but still blocks the caller until the response
	 * arrives, because processServerRequest waits on the task's get().
	 */
	public ResponseVO processServerRequestInAsyncMode(Map<String, String> postData, 
			String action, String subAction) throws ApplicationException {
		return processServerRequest(postData, action, subAction, true, null);
	}
	
	public ResponseVO processServerRequestInSyncMode(Map<String, String> postData, 
			String action, String subAction) throws ApplicationException {
		return processServerRequest(postData, action, subAction, false, null);
	}
	
	public ResponseVO processServerRequest4RestList4MasterAppInSyncMode(Map<String, String> postData, 
			String action, String subAction) throws ApplicationException {
		// Points at a fixed HTTPS processor URL ending in "?", so the action part appended later
		// becomes the start of the query string.
		String sslUrl = AndroidAppUtil.toServerUrl("https://"+ "www.resto-host.example" +"/"+ "RestoWeb" +"/"+ "AppRequestProcessor?");
		return processServerRequest(postData, action, subAction, false, sslUrl);
	}
	
	private ResponseVO processServerRequest(Map<String, String> postData, String action, 
			String subAction, boolean asyncRequest, String serverUrl) throws ApplicationException { 
		ResponseVO vo = new ResponseVO();
		// For action "menu" and subAction "list" this yields "_action=menu&_subAction=list", which
		// is appended straight after the base URL.
		String urlPart = "_action" + "=" +action+ "&" + "_subAction" +"=" +subAction;
		
		if(asyncRequest) {
			AndroidRequest requestInfo = new AndroidRequest();
			requestInfo.postData = postData;
			requestInfo.urlPart = urlPart;
			try {
				// get() waits for doInBackground; any failure while waiting leaves this fresh
				// ResponseVO with one generic localized error, which the check below turns into an
				// exception.
				vo = new WebServerCommAsyncTask().execute(requestInfo).get();
			} catch (ExecutionException e) {
				vo.addError(AndroidAppUtil.getString(context, R.string.errorProcessingRequest));
			} catch (InterruptedException e) {
				vo.addError(AndroidAppUtil.getString(context, R.string.errorProcessingRequest));
			} catch (Exception e) {
				vo.addError(AndroidAppUtil.getString(context, R.string.errorProcessingRequest));
			}
		} else {
			// Sync mode does the network call on the current thread, which can block it for up to
			// the connection and socket timeouts.
			CommonService service = new CommonService(context);
			vo = service.postData2WebServer(postData, urlPart, serverUrl);
		}
				
		// Any error collected, whether from the transport, the parser or the server's own reply,
		// reaches the caller as an ApplicationException carrying the response's error message.
		if(vo.hasErrors()){
			throw new ApplicationException(vo.getErrorMessage());
		}
		
		return vo;
	}
	
	private static HttpClient getHttpClient() {
		if(httpclt == null) {
		    HttpParams params = new BasicHttpParams();
		    // Allows up to 100 pooled connections, a 60 s connect timeout and a 65 s read timeout;
		    // the thread-safe manager lets concurrent requests share this one client.
		    ConnManagerParams.setMaxTotalConnections(params, 100);
		    HttpConnectionParams.setConnectionTimeout(params, 60000);
		    HttpConnectionParams.setSoTimeout(params, 65000);
		    SchemeRegistry schemeRegistry = new SchemeRegistry();
		    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		    
		    final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		    schemeRegistry.register(new Scheme("https", sslSocketFactory , 443));

		    ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
			
			httpclt = new DefaultHttpClient(cm, params);	
		}		
		
		return httpclt;
	}

	protected ResponseVO postData2WebServer(Map<String, String> postData, String urlPart, String serverUrl) {
		ResponseVO vo = new ResponseVO();
		InputStream in = null;

		try {
			
			//Encrypting
			AppConfig techProperties = RestoAppCache.getAppConfig(context);
			// Adds the encrypted login id and password to the caller's own map, so the map passed
			// in is changed; a null map skips this and no body is sent.
			if(techProperties != null && postData != null) {
				postData.put("il", AppUtil.encrypt(techProperties.getUserLoginId()));
				postData.put("ip", AppUtil.encrypt(techProperties.getUserLoginPassword()));	
			}
			
			String uri = serverUrl;
			// A blank serverUrl, as passed by the async path, falls back to the configured request
			// processor URL.
			if(AndroidAppUtil.isBlank(uri)) {
				uri = AndroidAppUtil.getAppRequestProcessorURL(context);
			}
			
			
			if (urlPart != null){
				uri = uri+ urlPart;
			}
			
			// Every request carries the source flag, a build code, whether this is the master app
			// as Y or N, and the two version values from getAppVersionInfo joined with "/".
			uri += "&" + "_reqSrc" + "=A";
			uri += "&" + "_appBldCode" + "=" + 1035;
			
			String masterApp = "N";
			if(AndroidAppUtil.isMasterApp()){
				masterApp = "Y";
			}
			uri += "&" + "_masterApp" + "=" + masterApp;
			String[] appVerInfo = AndroidAppUtil.getAppVersionInfo(context);
			String appverion = appVerInfo[0] + "/" + appVerInfo[1];
			uri += "&" + "_appVersion" + "=" + appverion;
			
			HttpPost hcTarget = new HttpPost(uri);
			
			if(postData != null){
				Iterator<String> it = postData.keySet().iterator();
		        List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
		        while(it.hasNext()){
		        	String param = it.next();
		        	param = AndroidAppUtil.trim(param);
		        	String value = postData.get(param);
		        	value = AndroidAppUtil.trim(value);
		        	pairs.add(new BasicNameValuePair(param, value));
		        }
		        
		        // Keys and values are trimmed before the pairs are form-encoded into the request
		        // body.
		        hcTarget.setEntity(new UrlEncodedFormEntity(pairs)); 
			}

			HttpResponse hcResp = getHttpClient().execute(hcTarget);
			HttpEntity resEntity = hcResp.getEntity();
			in = resEntity.getContent();
			//Parsing
			PMLSAXParser handler = new PMLSAXParser(in, vo);
			// The parser fills the same vo that is returned, so server errors and data land there.
			handler.parseDocument();	
		} catch (UnsupportedEncodingException e) {
			vo.addError("Error While Processing Request With Backend Service");
			AppLoggingUtility.logError(context, e, "UnsupportedEncodingException");
		} catch (ClientProtocolException e) {
			vo.addError("Could Not Connect With Backend Service");
			AppLoggingUtility.logError(context, e, "ClientProtocolException");
		}catch (ConnectTimeoutException e) {
			vo.addError("Server Is Too Busy");
			AppLoggingUtility.logError(context, e, "ConnectTimeoutException");
		}catch (HttpHostConnectException e){
			vo.addError("Internet may not be  available, Please try again!!!");
			AppLoggingUtility.logError(context, e, "HttpHostConnectException");
		}catch (IOException e) {
			vo.addError("Error while connecting with server.Try again!!");
			AppLoggingUtility.logError(context, e, "IOException");
		} catch (ParserConfigurationException e) {
			vo.addError("Error while parsing response froms server");
			AppLoggingUtility.logError(context, e, "IOException");
		} catch (SAXException e) {
			vo.addError("Error while parsing response froms server");
			AppLoggingUtility.logError(context, e, "IOException");
		} finally {
			// Closes the response stream on every path; a failure to close is ignored so it cannot
			// replace the result.
			try {if(in != null) { in.close(); }} catch (IOException e) {}
		}
		return vo;
	}
	
	/**
	 * Reads the same reply shape with DOM: each "e" element's text becomes an error, each "m"
	 * element's text a message, and all "s" elements together form one table row from their name
	 * and value attributes. For example two s elements with name="a" value="1" and name="b"
	 * value="2" give a single row a=1, b=2; with no s elements no row is added. Parse failures add
	 * a localized parse error instead of throwing.
	 */
	protected void parseResponseFromServer(InputStream inputStream, ResponseVO vo) {
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document document;
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(inputStream);
			
			Element root = document.getDocumentElement();
	    
			NodeList nl = root.getElementsByTagName("e");
			if(nl != null && nl.getLength()>0) {
				for(int i = 0 ; i < nl.getLength();i++) {
					Element element = (Element)nl.item(i);
					String errorMsg = element.getChildNodes().item(0).getNodeValue();
					errorMsg = AndroidAppUtil.trim(errorMsg);
					vo.addError(errorMsg);
				}
			}
			
			nl = root.getElementsByTagName("m");
			if(nl != null && nl.getLength()>0) {
				for(int i = 0 ; i < nl.getLength();i++) {
					Element element = (Element)nl.item(i);
					String message = element.getChildNodes().item(0).getNodeValue();
					message = AndroidAppUtil.trim(message);
					vo.addMessage(message);
				}
			}
			
			nl = root.getElementsByTagName("s");
			if(nl != null && nl.getLength()>0) {
				RowVO rowVO = new RowVO();
				for(int i = 0 ; i < nl.getLength();i++) {
					Element element = (Element)nl.item(i);
					String name = element.getAttribute("name");
					name = AndroidAppUtil.trim(name);
					String value = element.getAttribute("value");
					value = AndroidAppUtil.trim(value);
					rowVO.addColVal(name, value);
				}
				vo.getTable().addRow(rowVO);		
			}
			
		} catch(ParserConfigurationException e) {
			vo.addError(AndroidAppUtil.getString(context, R.string.errorParsingResponse));
		} catch(IOException e) {
			vo.addError(AndroidAppUtil.getString(context, R.string.errorParsingResponse));
		} catch (SAXException e) {
			vo.addError(AndroidAppUtil.getString(context, R.string.errorParsingResponse));
		}
	}
		
	/**
	 * Starts a request map holding the organization and facility ids as decimal strings; a null
	 * config is rejected before anything is built.
	 */
	protected Map<String, String>  createRequestObject(AppConfig techProperties) throws ApplicationException {
		if(techProperties == null) {
			throw new ApplicationException("Can not have null technical properties");
		}
		
		int orgId = techProperties.getOrganizationId();
		int facilityId = techProperties.getFaciltyId();
		
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("organizationId", String.valueOf(orgId));
		postData.put("facilityId", String.valueOf(facilityId));
		return postData;
	}
	
	/**
	 * Installs one CookieManager as the process-wide default cookie handler; later calls leave it
	 * in place.
	 */
	public static void initializeCookies() {
		if(cookieManager == null) {
			cookieManager = new CookieManager();
			CookieHandler.setDefault(cookieManager);
		}
	}
	
	private class WebServerCommAsyncTask extends AsyncTask<AndroidRequest, Void, ResponseVO> {
		@Override
		protected void onPreExecute() {}
		/**
		 * Only the first request is used, and the null server URL makes postData2WebServer use the
		 * configured default; the empty hooks mean the result reaches the caller only through
		 * get().
		 */
		@Override
		protected ResponseVO doInBackground(AndroidRequest... requestDatas) {
			CommonService service = new CommonService(context);
			Map<String, String>  postData = requestDatas[0].postData;
			String urlPart = requestDatas[0].urlPart;
			return service.postData2WebServer(postData, urlPart, null);
		}
		@Override
		protected void onPostExecute(ResponseVO response) {}
	}
	
	/**
	 * Carries the post data and the action query part into the background task.
	 */
	private class AndroidRequest {
		Map<String, String> postData = null;
		String urlPart = null;
	}
	
}
