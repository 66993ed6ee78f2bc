/*
 * Posts form data to a url and passes the reply body to a GnuResponseHandler. sendHttpRequest
 * stores the url, data, optional backup url and expected pattern in fields that HttpTask reads
 * later on a background thread, so all of them are shared state of the client. A reply is accepted
 * when the pattern, if given, appears in it ignoring case; otherwise, or on any exception, the
 * backup url is tried once. The handler runs only for an accepted reply, and run() performs the
 * same sequence synchronously on the calling thread.
 */
package com.dallenia.util;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class GnuHttpClient
{
	
	String mUrl;
	String mData;
	GnuResponseHandler mhandler;
	String mReceived;
	String mBackupUrl = null;
	String mExpectedPattern = null;
	
	/**
	 * A null handler is ignored and the previous one is kept.
	 */
	public void setResponseHandler(GnuResponseHandler t){
		if ( t != null)
			mhandler = t;
	}
	
	public void sendHttpRequest(String url, String data){
		sendHttpRequest(url, data, null, null);
	}

	public void sendHttpRequest(String url, String data, String backupUrl, String expectedRespPattern)
	{
		// Null, empty or non-http(s) urls return silently without starting a task or calling the
		// handler.
		if ( url ==  null || url.length() == 0){
			return;
		}
		
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return;
		}
		
		mUrl = url;
		mData = data;
		mBackupUrl = backupUrl;
		mExpectedPattern = expectedRespPattern;
		HttpTask httpTask = new HttpTask();
		httpTask.execute();
	}
	
	private String getUrlContent(String url, String data) throws MalformedURLException, IOException, ConnectException, SocketTimeoutException{
		URL u = new URL(url);
		URLConnection c = u.openConnection();
		
		// Only the connect timeout is set here, at 3000 ms.
		c.setConnectTimeout(3000);//in  millis
		// Enabling output sends data as the request body; a null data makes write throw, which the
		// callers count as a failed attempt.
		c.setDoOutput(true);
		OutputStreamWriter wr = new OutputStreamWriter(c.getOutputStream());
		wr.write(data);
		wr.flush();

        // Get the response
        BufferedReader rd = new BufferedReader(new InputStreamReader(c.getInputStream()));
        String line = "", received = "";
        // readLine drops line breaks, so a reply of "a\nb" comes back as "ab".
        while ((line = rd.readLine()) != null) {
            received += line;
        }

        rd.close();
        wr.close();
        return received;
	}

	public void run()
	{
		String received = "";
		Looper.prepare();
		boolean bsent = true;
			try {
				received = getUrlContent(mUrl, mData);
				// With pattern "ok", a reply of "Status: OK" is accepted, because both sides are
				// lower-cased before the search.
				if ( mExpectedPattern != null){
					if ( received.toLowerCase().indexOf(mExpectedPattern.toLowerCase()) == -1){
						bsent = false;
					}
				}
			} catch (Exception e) {
				bsent = false;
			}
			
			if ( bsent == true){
				if ( mhandler != null)
					mhandler.handle(received);
			}else {
				// Without a backup url a failed first attempt ends here and the handler is not
				// called.
				if (mBackupUrl != null){
					bsent = true;
					try {
						received = getUrlContent(mBackupUrl, mData);
						if ( mExpectedPattern != null){
							if ( received.toLowerCase().indexOf(mExpectedPattern.toLowerCase()) == -1){
								bsent = false;
							}
						}
					} catch (Exception e) {
						bsent = false;
					}
					
					if (bsent == true){
						if ( mhandler != null)
							mhandler.handle(received);
					}	
				}
			}
	}
	
	 /**
	  * doInBackground returns 0 when the primary or the backup url gave an accepted reply and -1
	  * otherwise. mReceived carries the body over to onPostExecute, which runs on the UI thread.
	  */
	 private class HttpTask extends AsyncTask<String, Integer, Long>
	    {
	    	
	        protected void onProgressUpdate(Integer... progresses)
	        {
	            
	        }

	        protected void onPostExecute(Long result)
	        {
	        	// A result of -1 means neither url succeeded, so the handler is skipped.
	        	if ( result == 0){
	        		if ( mhandler != null)
	        			mhandler.handle(mReceived);
	        	}
	        	}

			@Override
			protected Long doInBackground(String... arg0) {
	        	
				boolean bsent = true;
				try {
							mReceived = getUrlContent(mUrl, mData);
							if ( mExpectedPattern != null){
								if ( mReceived.toLowerCase().indexOf(mExpectedPattern.toLowerCase()) == -1){
									bsent = false;
								}
							}
						} catch (Exception e) {
							bsent = false;
						}
				if ( bsent == true)
					return 0L;
				else {
					if (mBackupUrl == null)
						return -1L;
					else {
						bsent = true;
						try {
							mReceived = getUrlContent(mBackupUrl, mData);
							if ( mExpectedPattern != null){
								if ( mReceived.toLowerCase().indexOf(mExpectedPattern.toLowerCase()) == -1){
									bsent = false;
								}
							}
						} catch (Exception e) {
								bsent = false;
						}
						
						if ( bsent == true)
							return 0L;
						else {
								return -1L;
						}
					}
				}
	    }
	    }
}
