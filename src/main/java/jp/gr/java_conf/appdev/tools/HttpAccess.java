/*
 * Fetches HTTP resources with HttpURLConnection, either into memory (getUrlData, getUrlString) or
 * into a new file (downloadUrlData), and checks reachability with connectCheck. The setters store
 * user agent, referer, timeouts, account, POST body and method in fields that later requests read,
 * so they must be called before the request they should affect. Progress goes through notifyAccess
 * to an optional AccessNotify listener, whose false answer cancels a transfer. getUrlData and
 * downloadUrlData reset mLastError on entry and set it to the code of the stage in progress, so
 * getLastError explains a null or negative result afterwards.
 */
package jp.gr.java_conf.appdev.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;

public class HttpAccess {
	/**
	 * Progress listener; onNotify gets the phase, the bytes read so far, the expected total and
	 * the value from setUserParam, and returning false asks the running transfer to stop.
	 */
	public interface AccessNotify {
		public boolean onNotify(int phase, int nready, int ntotal, int user_param);
	}
	
	public static final int PHASE_UNKNOWN = 0;
	public static final int PHASE_DOWNLOAD_START = 10;
	public static final int PHASE_DOWNLOAD_EXECUTING = 30;
	/**
	 * The end phase has the same value 30 as the in-progress phase, so a listener can tell the
	 * final call apart only by its being the last one.
	 */
	public static final int PHASE_DOWNLOAD_END = PHASE_DOWNLOAD_EXECUTING;

	public static final int ERRORCODE_UNKNOWN = 0;
	public static final int ERRORCODE_SUCCESS = 10;
	public static final int ERRORCODE_CANCELED = 100;
	public static final int ERRORCODE_CONNECT = 130;
	public static final int ERRORCODE_SAVEFILE = 150;
	public static final int ERRORCODE_ACCOUNT = 180;
	public static final int ERRORCODE_SAVEFILE_EXIST = 170;
	
	public final static String METHOD_GET = "GET";
	public final static String METHOD_POST = "POST";
	
	/**
	 * getUrlData applies these timeouts only when they are above zero; zero leaves the
	 * connection's own default.
	 */
	private int mConnectTimeout = 0;//msec
	private int mReadTimeout = 0;//msec
	private int mUserParam = 0;

	private AccessNotify mAccessNotify = null;
	
	private int mLastError = ERRORCODE_UNKNOWN;
	/**
	 * Set only by getUrlData from the status line, e.g. 200 or 302; it keeps the previous value
	 * when a request fails before a response arrives.
	 */
	private int mResponseCode = 0;//200 302
	
	private String mUserAgent = null;
	private String mReferer = null;
	private String mAccount = null;
	private String mPassword = null;
	private String mPostParams = null;
	/**
	 * Only the exact string POST selects a POST in getUrlData; any other value, null included,
	 * sends a GET.
	 */
	public String mReqMethod = METHOD_GET;

	public void setUserParam(int param) {
		mUserParam = param;
	}

	public void setConnectTimeout(int msec) {
		mConnectTimeout = msec;
	}

	public void setReadTimeout(int msec) {
		mReadTimeout = msec;
	}
	
	public void setAccount(String account, String password) {
		// A null account makes getUrlData remove the process-wide default authenticator.
		mAccount = (account == null) ? null : new String(account);
		mPassword = (password == null) ? null : new String(password);
	}

	public String getAccount() {
		return (mAccount);
	}

	public String getPassword() {
		return (mPassword);
	}
	
	public void setAccessNotify(AccessNotify accessnotify) {
		mAccessNotify = accessnotify;
	}
	
	public void setPostParams(String params) {
		mPostParams = params;
	}
	
	public void setReqMethod(String method) {
		mReqMethod = method;
	}
	
	/**
	 * Returns true when no listener is set, so transfers without a listener never cancel.
	 */
	private boolean notifyAccess(int phase, int nready, int ntotal) {
		boolean ret = true;
		if (mAccessNotify != null) {
			ret = mAccessNotify.onNotify(phase, nready, ntotal, mUserParam);
		}
		return (ret);
	}
	
	public int getResponseCode() {return mResponseCode;}
	
	/**
	 * Decodes the bytes with the platform default charset; returns null whenever getUrlData does.
	 */
	public String getUrlString(String urlname) {
		String ret = null;
		byte[] url_data = getUrlData(urlname);
		if (url_data != null) {
			ret = new String(url_data);
		}
		return (ret);
	}
	
	/**
	 * Returns the whole body only when at least one byte was read and no cancel came; an empty
	 * body, a cancel or any exception gives null. After a failure mLastError is CONNECT when URL
	 * parsing, the POST write or the connect threw, and UNKNOWN for failures after the connect.
	 */
	public byte[] getUrlData(String urlname) {
		log("getUrlData( " + urlname + " )");
		byte[] ret = null;
		mLastError = ERRORCODE_UNKNOWN;
		if (urlname != null) {
			ByteArrayOutputStream out = null;
			HttpURLConnection urlConnection = null;
			InputStream urlInputStream = null;
			int max_len = 1024;
			byte[] buffer = new byte[max_len];
			int readsize = 0;
			int ncompleted = 0;
			int ntotal = 0;
			try {
				log("getAccount()=" + getAccount());
				log("getPassword()=" + (getPassword() == null ? "null" : "****"));
				// Authenticator.setDefault applies to the whole process, not just this connection, so
				// the authenticator answers only the host of this URL. A null account removes the
				// default.
				if (getAccount() == null) {
					log("-1");
					Authenticator.setDefault(null);
				} else {
					log("-2");
					Authenticator.setDefault(new HttpAuthenticator(getAccount(), getPassword(), urlname));
				}
				log("-------");
				// Marks the stage so that an exception from here until the connect leaves CONNECT
				// in mLastError.
				mLastError = ERRORCODE_CONNECT;
				URL url = new URL(urlname);
				log("url=" + url);
				urlConnection = (HttpURLConnection)url.openConnection();
				
				//user agent
				if (mUserAgent != null && mUserAgent.length() > 0) {
					urlConnection.setRequestProperty("User-Agent", mUserAgent);
					log("User-Agent : " + mUserAgent);
				}

				//referer
				if (mReferer != null && mReferer.length() > 0) {
					urlConnection.setRequestProperty("Referer", mReferer);
					log("Referer : " + mReferer);
				}
				
				//timeout [msec]
				if (mConnectTimeout > 0) {
					urlConnection.setConnectTimeout(mConnectTimeout);
				}
				if (mReadTimeout > 0) {
					urlConnection.setReadTimeout(mReadTimeout);
				}

				// Headers and timeouts are set above, since writing the POST body below connects.
				//POST
				boolean post_mode = (mReqMethod != null && mReqMethod.equals(METHOD_POST));
				if (post_mode) {
					log("POST");
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoOutput(true);
					urlConnection.setDoOutput(true);
					urlConnection.setUseCaches(false);
					urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");//x-www-form-urlencoded
					if (mPostParams != null && mPostParams.length() > 0) {
						log("Content-Length " + mPostParams.getBytes().length);
						// The length counts bytes in the platform default charset, the same
						// encoding the PrintWriter below uses for the body.
						urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(mPostParams.getBytes().length));
						String postParams = new String(mPostParams);
						PrintWriter writer = new PrintWriter(urlConnection.getOutputStream());
						writer.print(postParams);
						writer.close();
					}
				} else {
					log("GET");
					urlConnection.setRequestMethod("GET");
					log("1-1-1");
				}
				
				log("connect -> ");
				// For a POST the connection is already open from writing the body, and a second
				// connect then has no effect.
				urlConnection.connect();
				log("connect -> Ok");
				// Cleared so that a later read failure is not reported as a connect failure.
				mLastError = ERRORCODE_UNKNOWN;
				
				mResponseCode = urlConnection.getResponseCode();
				log("getResponseCode -> " + mResponseCode);
				String response_message = urlConnection.getResponseMessage();
				log("getResponseMessage -> " + response_message);

			urlInputStream = urlConnection.getInputStream();
			try {
				// available() only estimates the bytes readable without blocking, so ntotal can be
				// smaller than the body, often 0; listeners must not treat it as the full size.
				ntotal = urlInputStream.available();
				// The return value is ignored here, so a listener can cancel this method only
				// while reading, not at the start phase.
				notifyAccess(PHASE_DOWNLOAD_START, ncompleted, ntotal);
				out = new ByteArrayOutputStream();
				// With the 1024-byte buffer a 2500-byte body takes at least three reads, e.g.
				// 1024, 1024 and 452, and the listener is called after each with ncompleted 1024,
				// 2048 and 2500.
				while ((readsize = urlInputStream.read(buffer)) > 0) {
					out.write(buffer, 0, readsize);
					ncompleted += readsize;
					boolean next = notifyAccess(PHASE_DOWNLOAD_EXECUTING, ncompleted, ntotal);
					if (!next) {
						mLastError = ERRORCODE_CANCELED;
						break;
					}
				}
				out.close();
				urlInputStream.close();
				urlConnection.disconnect();
				// A cancel keeps ERRORCODE_CANCELED and returns no data.
				if (ncompleted > 0 && mLastError != ERRORCODE_CANCELED) {
					mLastError = ERRORCODE_SUCCESS;
				}
				notifyAccess(PHASE_DOWNLOAD_END, ncompleted, ntotal);
				if (mLastError == ERRORCODE_SUCCESS) {
					ret = out.toByteArray();
				}
				// Returning here skips the cleanup and the end notification below, which run only
				// after an exception.
				return ret;
			} catch(Exception e) {
				log("Exception e1 " + e);
			}
			} catch(Exception e) {
				log("Exception e1 " + e);
			}
			// Reached only after an exception, which may have come before any of the closes above,
			// so each resource is closed here.
			try {
				if (urlConnection != null) {urlConnection.disconnect();}
				if (urlInputStream != null) {urlInputStream.close();}
				if (out != null) {out.close();}
			} catch(Exception e) {
				log("Exception e2 " + e);
			}
			notifyAccess(PHASE_DOWNLOAD_END, ncompleted, ntotal);
		}
		return ret;
	}
	
	/**
	 * Only the connect step is checked, within a 3-second connect timeout, and no response is
	 * read, so the HTTP status does not affect the result; any exception, including a malformed
	 * URL, gives false.
	 */
	static public boolean connectCheck(String url) {
		log("connectCheck ( " + url + " )");
		boolean ret = false;
		if (url != null) {
			HttpURLConnection connection = null;
			try {
				URL url1 = new URL(url);
				connection = (HttpURLConnection)url1.openConnection();
				connection.setRequestMethod("GET");
				int timeout = 3000;//3sec
				connection.setConnectTimeout(timeout);
				connection.connect();
				connection.disconnect();
				ret = true;
			} catch (Exception e) {
				log("connectCheck Exception! " + e);
				try {
					if (connection != null) {
						connection.disconnect();
					}
				} catch(Exception e1) {}
				ret = false;
			}
		}
		log("connectCheck -> " + ret);
		return (ret);
	}

	/**
	 * Saves the body of a GET to a new file and returns the bytes written: -1 when url or filename
	 * is null, the file already exists (mLastError SAVEFILE_EXIST), or nothing was accepted before
	 * an error; 0 after a cancel; otherwise the count after the last chunk the listener accepted.
	 */
	public int downloadUrlData(String url, String filename) {
		log("downloadUrlData( " + url + " , " + filename + " )");
		int ret = -1;
		int ncompleted = 0;
		mLastError = ERRORCODE_UNKNOWN;
		final int max_len = 1024;
		byte[] buffer = new byte[max_len];
		if (url != null && filename != null) {
			if (isExistFile(filename)) {
				mLastError = ERRORCODE_SAVEFILE_EXIST;
			} else {
				InputStream urlInputStream = null;
				HttpURLConnection urlConnection = null;
				DataOutputStream out = null;
				int ntotal = 0;
				int ret_saved = -1;// count after the last chunk that was not canceled
				boolean canceled = false;
				try {
					//セーブ先のファイル名
					mLastError = ERRORCODE_SAVEFILE;
					// The file is created before any network access, so a bad path fails with
					// SAVEFILE without opening a connection.
					out = new DataOutputStream(new FileOutputStream(filename));

					int readsize = 0;
					mLastError = ERRORCODE_CONNECT;
					URL url1 = new URL(url);
					urlConnection = (HttpURLConnection)url1.openConnection();
					urlConnection.setRequestMethod("GET");
					//user agent
					if (mUserAgent != null && mUserAgent.length() > 0) {
						urlConnection.setRequestProperty("User-Agent", mUserAgent);
						log("User-Agent : " + mUserAgent);
					}

					//referer
					if (mReferer != null && mReferer.length() > 0) {
						urlConnection.setRequestProperty("Referer", mReferer);
						log("Referer : " + mReferer);
					}
					urlConnection.connect();
					mLastError = ERRORCODE_UNKNOWN;

					urlInputStream = urlConnection.getInputStream();
					// total size from the header; available() is only the readable remaining size
					int content_length = urlConnection.getContentLength();
					// Unlike getUrlData, a false answer at the start phase cancels here before any
					// byte is read.
					boolean start = notifyAccess(PHASE_DOWNLOAD_START, ncompleted, content_length);
					ntotal = content_length;
					if (!start) {
						mLastError = ERRORCODE_CANCELED;
						canceled = true;
					} else {
						while ((readsize = urlInputStream.read(buffer)) > 0) {
							out.write(buffer, 0, readsize);
							ncompleted += readsize;
							boolean next = notifyAccess(PHASE_DOWNLOAD_EXECUTING, ncompleted, ntotal);
							if (!next) {
								mLastError = ERRORCODE_CANCELED;
								canceled = true;
								break;
							}
							// Updated only after the listener accepts the chunk, so after an
							// exception the return value counts only accepted chunks.
							ret_saved = ncompleted;
						}
					}
					urlInputStream.close();
					urlConnection.disconnect();
					out.close();
					// An empty body leaves ret_saved at -1, so mLastError stays UNKNOWN and the
					// method returns -1.
					if (!canceled && ret_saved > 0) {
						mLastError = ERRORCODE_SUCCESS;
					}
					notifyAccess(PHASE_DOWNLOAD_END, ncompleted, ntotal);
				} catch(Exception e) {
					log("Exception!(1) " + e);
					try {
						if (urlConnection != null) {urlConnection.disconnect();}
						if (urlInputStream != null) {urlInputStream.close();}
						if (out != null) {out.close();}
					} catch(Exception e1) {
						log("Exception!(2) " + e1);
					}
					notifyAccess(PHASE_DOWNLOAD_END, ncompleted, ntotal);
				}
				// Example: a 2500-byte body read in full returns 2500; cancelling after the second
				// chunk returns 0 and the file is deleted below.
				ret = canceled ? 0 : ret_saved;

				// A partial file left by an exception after some bytes were read is kept, since
				// ncompleted is then above zero.
				if (canceled || ncompleted <= 0) {
					log("error -> deleteFile( " + filename + " )");
					deleteDirOrFile(filename);
				}
			}
		}
		log("downloadUrlData -end " + ret);
		return (ret);
	}

	public int getLastError() {
		return (mLastError);
	}
	
	public void setUserAgent(String agentid) {
		mUserAgent = (agentid == null) ? null : new String(agentid);
	}

	public String getUserAgent() {
		return mUserAgent;
	}

	public void setReferer(String referer) {
		mReferer = (referer == null) ? null : new String(referer);
	}

	public String getReferer() {
		return mReferer;
	}

	private static boolean deleteDirOrFile(String filename) {
		boolean ret = false;
		if (filename != null) {
			File file = new File(filename);
			ret = deleteDirOrFile(file);
		}
		return ret;
	}
	
	/**
	 * Deletes children depth first and stops at the first failure, leaving fs in place; a
	 * directory whose listing throws counts as a failure.
	 */
	private static boolean deleteDirOrFile(File fs) {
		boolean ret = true;
		if (fs.isDirectory()) {
			try {
				String[] children = fs.list();
				for (int i = 0; i < children.length; i ++) {
					ret &= deleteDirOrFile(new File(fs, children[i]));
					if (ret == false) {
						break;
					}
				}
			} catch (Exception e) {
				ret = false;
			}
		}
		if (ret == true) {
			ret = fs.delete();
		}
		return ret;
	}
	
	private static boolean isExistFile(String file_name) {
		boolean ret = false;
		if (file_name != null) {
			ret = (new File(file_name)).exists();
		}
		return ret;
	}
	
	/**
	 * Answers an authentication challenge with the stored name and password only when the host of
	 * the requested URL asks; any other host gets no answer.
	 */
	class HttpAuthenticator extends Authenticator {
		private String username = "";
		private String password = "";
		private String url = null;

		public HttpAuthenticator(String username, String password, String url) {
			this.username = username; 
			this.password = password;
			this.url = url;
		}
		
		protected PasswordAuthentication getPasswordAuthentication() {
			String host = null;
			try {
				host = new URL(url).getHost();
			} catch (Exception e) {}
			// An unparsable stored URL leaves host null, so no credentials are given.
			if (host == null || !host.equalsIgnoreCase(getRequestingHost())) {
				return (null);
			}
			PasswordAuthentication ret = new PasswordAuthentication(username, password.toCharArray());
			return (ret);
		}

		/**
		 * Exposes the protected getRequestingPrompt to callers outside Authenticator subclasses.
		 */
		public String myGetRequestingPrompt() {
			return (super.getRequestingPrompt());
		}
	}
	
	private static void log(String msg) {
		ToolDbg.logout(msg);
	}
}
