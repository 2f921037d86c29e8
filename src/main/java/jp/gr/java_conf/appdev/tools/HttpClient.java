/*
 * Sends GET and POST requests through one shared Apache DefaultHttpClient and returns the response
 * body as a String, or null on any exception. Each request first resets mLastError to UNKNOWN and
 * sets SUCCESS only once the body has been read, so getLastError tells a failed call from an empty
 * body. The default timeouts are copied into the shared client's parameters before every request,
 * and clientShutdown closes that client and replaces it with a new one. createParams and addParam
 * build the name/value list that get and post encode.
 */
package jp.gr.java_conf.appdev.tools;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClient {
	public static final int ERRORCODE_UNKNOWN = -1;
	public static final int ERRORCODE_SUCCESS = 0;

	private int mLastError = ERRORCODE_UNKNOWN;
	private DefaultHttpClient mDefClient = new DefaultHttpClient();
	/**
	 * Applied only when above zero; setTimeout explains why setting zero later does not undo an
	 * earlier value.
	 */
	private int mDefTimeout_connect = 0;			// [msec] 0はtimeout無効
	private int mDefTimeout_so = 0;					// [msec]

    public void setLastError(int errorcode) {
    	mLastError = errorcode;
    }

	/**
	 * clear last error info
	 */
	public void resetLastError() {
		mLastError = ERRORCODE_UNKNOWN;
	}

	/**
	 * get last error info
	 * @return ERRORCODE_xxx
	 */
	public int getLastError() {
	    return mLastError;
	}

	/**
	 * get default timeout(connection)
	 * @return msec 0:timeoutなし
	 */
	public int getDefTimeout_connect() {
		return mDefTimeout_connect;
	}

	/**
	 * set default timeout(connection)
	 * @param msec
	 * 0の場合timeout無効(SocketTimeoutExceptionは発生しない)
	 */
	public void setDefTimeout_connect(int msec) {
		mDefTimeout_connect = msec;
	}

	/**
	 * get default timeout(So)
	 * @return msec 0:timeoutなし
	 */
	public int getDefTimeout_so() {
		return mDefTimeout_so;
	}

	/**
	 * set default timeout(So)
	 * @param msec
	 * 0の場合timeout無効(SocketTimeoutExceptionは発生しない)
	 */
	public void setDefTimeout_so(int msec) {
		mDefTimeout_so = msec;
	}

	// http get request
    public String get(String url, List<NameValuePair> params) {
    	resetLastError();
        String result = null;
        int status_code = 0;
        try {
        	HttpGet request;

        	if (params == null) {
				request = new HttpGet(url);//url is full path
			} else {
				// Encodes the pairs as a UTF-8 form query, e.g. q = "a b" and n = "1" give
				// url?q=a+b&n=1.
				String uri = URLEncodedUtils.format(params, "UTF-8");
				request = new HttpGet(url + "?" + uri);
			}

			//特定接続用の設定
			DefaultHttpClient client = mDefClient;
			setTimeout(client, getDefTimeout_connect(), getDefTimeout_so());
        	HttpResponse response = client.execute(request);
        	// The status code is only logged; a 404 or 500 response with a body still returns that
        	// body and sets SUCCESS.
        	status_code = response.getStatusLine().getStatusCode();

            ToolDbg.logout("statusCode=" + status_code);

            //レスポンスデータからString取得
        	HttpEntity entity = response.getEntity();
        	// EntityUtils.toString decodes with the charset from the response's Content-Type,
        	// falling back to ISO-8859-1.
        	result = EntityUtils.toString(entity);
        	//EntityUtilsクラスのtoStringメソッドを実行時に、ストリームを正常に閉じる
        	entity.consumeContent();
        	setLastError(ERRORCODE_SUCCESS);
			ToolDbg.logout("HttpClient.get -ok ");
       } catch (Exception ex) {
           ToolDbg.logout("HttpClient.get Exception " + ex);
       }

       return result;
    }
    
    //http post request
    public String post(String url, List<NameValuePair> params) {
    	resetLastError();
        String result = null;
        int status_code = 0;
        try {
        	HttpPost request = new HttpPost(url);
			DefaultHttpClient client = mDefClient;
			// Form-encodes the pairs in UTF-8 as the request body, e.g. a = "1" and b = "x y" give
			// a=1&b=x+y.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
        	//timeout(connection+So)
			setTimeout(client, getDefTimeout_connect(), getDefTimeout_so());
            HttpResponse response = client.execute(request);
            status_code = response.getStatusLine().getStatusCode();

            //レスポンスデータからString取得
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			response.getEntity().writeTo(bos);
			// ByteArrayOutputStream.toString decodes with the platform default charset, not with
			// the response's charset as get does.
			result = bos.toString();
			setLastError(ERRORCODE_SUCCESS);
			ToolDbg.logout("HttpClient.post -ok ");
       } catch (Exception ex) {
           ToolDbg.logout("HttpClient.post Exception " + ex);
       }
       return result;
    }
    
    //disconnect
    public void clientShutdown() {
    	if (mDefClient != null) {
			try {
				// Closes the client's pooled connections; a failure is ignored because the client
				// is replaced right after.
				mDefClient.getConnectionManager().shutdown();
			} catch (Exception e) {}
			//コネクションが閉じられているので、新規生成しておく
			mDefClient = new DefaultHttpClient();
    	}
    }

    private void setTimeout(DefaultHttpClient httpclient, int connection_msec, int so_msec) {
		// Writes only values above zero into the client's own parameters, which persist across
		// requests, so a later zero leaves the earlier timeout in force until clientShutdown
		// creates a fresh client.
		if (httpclient != null && (connection_msec > 0 || so_msec > 0)) {
			//timeout(connection+So)
			HttpParams http_params = httpclient.getParams();
			if (connection_msec > 0) {
				HttpConnectionParams.setConnectionTimeout(http_params, connection_msec);
			}
			if (so_msec > 0) {  
				HttpConnectionParams.setSoTimeout(http_params, so_msec);  
			}
		}
    }

    /**
     * create paramater Array
     * @return new Parameter Array(list)
     */
    public static List<NameValuePair> createParams() {
        return new ArrayList<NameValuePair>();
    }

    /**
     * add paramater to list
     * @param list paramater
     * @param key key
     * @param value value
     */
    public static void addParam(List<NameValuePair> list, String key, String value) {
    	// The list must be non-null, e.g. one from createParams; pairs keep insertion order and
    	// duplicate keys are all kept.
    	list.add(new BasicNameValuePair(key, value));
    }
}
