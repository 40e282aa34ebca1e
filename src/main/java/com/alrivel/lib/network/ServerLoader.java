package com.alrivel.lib.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alrivel.lib.callback.LoadCallback;
import com.alrivel.lib.storage.StorageUtils;

/**
 * Shows cached text first through onLoaded, then requests the URL and stores replies that start
 * with status 0 under cacheKey.
 */
public class ServerLoader {

	Context context;
	String cacheKey;
	String url;

	public ServerLoader(Context context, String cacheKey, String url, LoadCallback listener) {
		super();
		this.listener = listener;
		this.cacheKey = cacheKey;
		this.context = context;
		this.url = url;
	}
	
	LoadCallback listener = null;

	public void load()
	{
		Log.d("url", url);
	        fetch(url);
	}
	
	//Refresh the cache in background, the listener is not notified
	@SuppressLint("HandlerLeak")
	public void post(final String url)
	{
		// Only what 2 is handled, so a failed refresh leaves the old cache in place and nothing is
		// reported.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch( msg.what )
				{
					case 2:
						String reply = msg.obj.toString();
						if( reply!= null)
						{
							try {
								if( reply.startsWith("{\"status\":0")) // Check data return have status
								{
									StorageUtils.writeTextFile(context, reply, cacheKey);
								}
								
							} catch (Exception e) {
								
							}
						}	
						break;
				}
			}
		};	
		
		HttpTask task = new HttpTask(h);
        task.execute(url, 0);		
	}

	@SuppressLint("HandlerLeak")
	public void fetch(final String url)
	{
		// Handler() binds to the calling thread's Looper, so fetch must run on such a thread;
		// HttpTask replies are handled there.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch( msg.what )
				{
					// HttpTask sends what 0 before every request, so the listener gets cached data
					// or "" before the server reply.
					case 0: //Begin download,show cache data , 
					     if( listener!= null) 
					     {
						try {
							if ( cacheKey != "" ) // Show cache data
							{
								String data = StorageUtils.readTextFile(context, cacheKey);
								listener.onLoaded(data);
							}
							else
							{
								listener.onLoaded(""); //No cache data
							}							
						} catch (Exception ex) {
							//No cache data
						}

					      }
					    break;
	
					// obj is the exception thrown in HttpTask.run, passed on as its toString text.
					case 1: //Error
						if( listener!= null) 
						{
					        listener.onCancelled(msg.obj.toString());
						}	
						break;
						
					case 2:
						String reply = msg.obj.toString();
						try {
							if( cacheKey != "" && reply != null)
							{
								if( reply.startsWith("{\"status\":0")) // Check data return have status
								{
									StorageUtils.writeTextFile(context, reply, cacheKey);
								}
							}				
						} catch (Exception e) {
						}

						//Call callback , it depends on client app
						if( listener!= null) 
							{
								// onLoaded receives bodies that start with status 0; every other
								// body is reported through onCancelled.
								if( reply.startsWith("{\"status\":0"))
									listener.onLoaded(reply);
								else
									listener.onCancelled("Error connect to server!");												
							}	
						break;
				}
			}
		};	
	
		//Check cache data to show first reduce latency time
			if ( cacheKey != "" && listener!= null) // Show cache data
			{
				try {
					
					String cacheData = StorageUtils.readTextFile(context,cacheKey);
					
					// readTextFile gives "" when there is no cache file, so the request then goes
					// straight to the server.
					if ( cacheData == null || cacheData.isEmpty() )
					{ //Fetch from server directlly and enqueue request

						HttpTask task = new HttpTask(h);
						task.execute(url, 0);						
					}
					else 
					{ //Show cache data and enqueue request after finish
						listener.onLoaded(cacheData);
						
                        // With cached data shown, post refreshes the cache 2000 ms later; the
                        // listener sees the new data only on a later fetch.
                        Handler handler = new Handler();
						
						//Delay for 2s to call the service,executing operation on background
					    handler.postDelayed(new Runnable() {
						    @Override
						    public void run() {
							    post(url);
						    }
					    }, 2000);
					}
				} 
				catch (Exception ex) {
					// If error-> fetch from server directlly
					HttpTask task = new HttpTask(h);
					task.execute(url, 0);
				}
			}
			else //No cache data and not implement callback (dummy), so just directlly connec to server
			{
				// Taken when there is no listener; the request still runs so that a status-0 reply
				// can fill the cache.
				HttpTask task = new HttpTask(h);
				task.execute(url, 0);
			}
	}
}
