package com.fenlavex.utils;

import java.net.HttpURLConnection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.fenlavex.hamster.Main;

/**
 * Fetches ad settings once when constructed; the parsed values reach the communicator only through
 * update.
 */
public class Downloader extends BaseClass {
	Json json;
	String[] networks;
	boolean unityPrio, dataToSend;
	int[] banner, interstitial, rewarded;
	
	Net.HttpRequest httpRequest;
	final static String URL = "https://ads-settings.example/settings.json";
	public Downloader(Main main) {
		super(main);
		json = new Json ();
		download();
	}
	
	/**
	 * Must be called regularly; forwards unityPrio once per successful download.
	 */
	public void update() {
		if (dataToSend) {
			dataToSend = false;
		 m.communicator.setUnityPrio(unityPrio);
		}
	}
	
	public void download() {
		httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
		httpRequest.setUrl(URL);
		// Timeout in milliseconds, so 20 seconds.
		httpRequest.setTimeOut(20000);
	
		Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener()
		{
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				int statusCode = httpResponse.getStatus().getStatusCode();
			 
				// On any other status the fields keep their earlier values, which are null before
				// a first success.
				if(statusCode != HttpURLConnection.HTTP_OK) {
					Gdx.app.log("Downloader", "An error ocurred since statusCode is not OK: " + statusCode);
					return;
				}
			 
				final String response = httpResponse.getResultAsString();
			 
				// Parse the settings on the render thread
				Gdx.app.postRunnable(new Runnable () {
					public void run () {
						String[] defaultNetworks = {"admob", "unity", "facebook"};
						int[] defaultPriorities = {60, 20, 20};
						
						// Keys missing from the file fall back to the defaults. A body that is not
						// JSON, or a key of another type, is logged and leaves dataToSend unset.
						try {
							JsonValue file = new JsonReader().parse(response);
						
							networks = json.readValue("networks", String[].class, defaultNetworks, file);
							unityPrio = json.readValue("unityPrio", boolean.class, true, file);
							// The default priorities 60/20/20 add up to 100 and follow the order of
							// defaultNetworks.
							banner = json.readValue("bannerPrio", int[].class, defaultPriorities, file);
							interstitial = json.readValue("interstitialPrio", int[].class, defaultPriorities, file);
							rewarded = json.readValue("rewardedPrio", int[].class, defaultPriorities, file);
							
							// Set last, so update only forwards values that are fully parsed.
							dataToSend = true;
						} catch (RuntimeException e) {
							Gdx.app.log("Downloader", "The settings could not be read: " + e.getMessage());
						}
					}
				});
			}
			
			@Override
			public void failed(Throwable t) {
				// An error has ocurred during the http request.
				System.out.println("downloader error failed: " + t.getMessage());
			}
			 
			@Override
			public void cancelled() {
				// In case the request has been cancelled during its execution.
				System.out.println("downloader error: cancelled");
			}
		});
	}
}
