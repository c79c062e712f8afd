/*
 * Shows a satellite image loop in a WebView along one of two paths chosen by intent extras. With a
 * URL extra it loads a bundled loop page and, each time a page finishes, calls that page's
 * JavaScript loadImages with the URL. With a SATREGION extra it downloads the service's satellite
 * page with OkHttp, cuts out its inline script and splices it into a bundled HTML template. The
 * spinner shown in onCreate closes when the page calls finishedLoading through the JavaScript
 * bridge, when the download or parsing fails, or on pause. On non-TV devices a share item saves
 * the visible WebView as a PNG and sends it through a content URI.
 */
package com.tordetor.NOAANow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

public class AVSatelliteView extends Activity
{
	private WebView webView = null;
	/**
	 * Template text read from assets in region mode; the download callback appends the extracted
	 * script and the closing tags to it.
	 */
	private String html;
	private ProgressDialog progress;
	/**
	 * Set once in onCreate, then read by onPageFinished to flag the page and by
	 * onCreateOptionsMenu to hide sharing.
	 */
	private boolean isTV = false;
	
	/**
	 * Exposed to page JavaScript under the name NOAANOW, so a bundled page can close the spinner
	 * once its images are ready.
	 */
	class JsObject {
		@JavascriptInterface
		public void finishedLoading() {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		final SharedPreferences prefs = getSharedPreferences("PrefsFile", MODE_PRIVATE);
		final boolean darkMode = prefs.getBoolean("DARK", false);
		
		// Themes are set before super.onCreate and setContentView so the inflated views pick them
		// up. If the manager is null, no theme is applied and isTV stays false.
		final UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
		if (uiModeManager != null) {
			isTV = Build.MANUFACTURER.equals("Amazon") && Build.MODEL.contains("AFT") || uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
			if (isTV && darkMode) {
				setTheme(R.style.TVThemeDark);
			} else if (isTV) {
				setTheme(R.style.TVTheme);
			} else if (darkMode) {
				setTheme(R.style.AppThemeDark);
			}
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		Bundle extras = getIntent().getExtras();
		
		// Without extras the activity returns before the WebView is set up or the spinner is
		// created, leaving an empty screen.
		if (extras == null)
			return;
		
		String theTitle = extras.getString("TITLE");
		
		if (theTitle != null)
			setTitle(theTitle);
		else
		{
			// Fallback for when TITLE holds a string resource id; the -1 default and the >0 test
			// skip a missing or zero id.
			int titleRes = extras.getInt("TITLE", -1);
			if(titleRes > 0)
				setTitle(titleRes);
		}
		
		final String satRegion = extras.getString("SATREGION");
		final String theUrl = extras.getString("URL");
		final boolean colorVersion = extras.getBoolean("COLOR", false);
		
		NOAANowApp app = NOAANowApp.getInstance();
		if (app == null)
			return;
		final OkHttpClient okhttpClient = app.getOkhttpClient();
		
		webView = findViewById(R.id.webview);
		webView.addJavascriptInterface(new JsObject(), "NOAANOW");
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) 
			{
				// onPageFinished runs after every load. In URL mode isTV is set first so
				// loadImages can see it. In region mode theUrl is null and nothing is injected.
				runOnUiThread(() -> {
					if (theUrl != null) {
						if (isTV) {
							webView.loadUrl("javascript:isTV = true;");
						}
						webView.loadUrl("javascript:loadImages('" + theUrl + "');");
					}
				});
			}
		});
		
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();
		
		// URL mode wins when both URL and SATREGION are given; with neither, the spinner stays up
		// until onPause.
		if (theUrl != null) {
			if (darkMode) {
				webView.loadUrl("file:///android_asset/avsatloop_dark.html");
			} else {
				webView.loadUrl("file:///android_asset/avsatloop.html");
			}
		} else if (satRegion != null) {
			// Try-with-resources to ensure is.close is always called
			try (InputStream is = darkMode ? getAssets().open("avsatellite_dark.html") : getAssets().open("avsatellite.html")) {
				// Read the HTML template
				html = IOUtils.toString(is, StandardCharsets.UTF_8);

				// Determine the URL we should make our HTTP request to
				final String url = colorVersion ? "https://aviationweather.gov/satellite/intl?region=" + satRegion + "&type=irnws&date=" : "https://aviationweather.gov/satellite/intl?region=" + satRegion + "&type=irbw&date=";

				final WeakReference<AVSatelliteView> weakReference = new WeakReference<>(this);

				okhttpClient.newCall(new Request.Builder().url(url).build())
					.enqueue(new Callback() {
						final AVSatelliteView activity = weakReference.get();
						
						@Override public void onFailure(Call call, IOException e) {
							// Shows a centred notice whose colours follow dark mode. The work is
							// posted to the main thread because OkHttp runs enqueued callbacks on
							// its own threads.
							if (activity != null) {
								runOnUiThread(() -> {
									if (progress != null && progress.isShowing()) {
										progress.dismiss();
									}
									String s = "<!DOCTYPE html><html><head>" +"<style type=\"text/css\">body{font-size:100%;line-height:1.25em;background-color:" +
											(darkMode ? "#4A4A4A" : "#F9F9F9") + ";}h2{text-align:center;font-family:\"Droid Sans\",sans-serif;font-weight:bold;font-size:1.25em;color:" +
											(darkMode ? "#F9F9F9" : "#4A4A4A") + ";}</style></head><body><h2>The Satellite view is currently unavailable.<br />Please try again later.</h2></body></html>";
									webView.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
								});
							}
						}
						
						@Override public void onResponse(Call call, Response response) throws IOException {
							if (activity != null) {
								try {
									String preHTML = response.body().string();
									int posA = preHTML.indexOf("<script language=");

									if (posA > 0) {
										// Moves 30 characters past the start of the marker. The
										// posA > 0 test rejects both a missing marker (-1) and one
										// at index 0. Example: marker at 100 gives posA 130; a
										// "</script>" found at 500 yields substring(130, 500).
										posA += 30;
										int posB = preHTML.indexOf("</script>", posA);

										// The closing tag must be found after the adjusted start;
										// otherwise substring would throw or take the wrong span.
										// If nothing matches, the catch below shows the notice.
										if (posB > 0 && posB > posA) {
											String discoveredScript = preHTML.substring(posA, posB);
											// Result is the template, then the extracted script,
											// then closing tags and an image element with id img.
											final String page = activity.html + discoveredScript + "</script></head><body><div id=\"radarprods\"><img id=\"img\"></div></body></html>";
											
											// The service's address is the base URL so relative
											// references in the extracted script resolve against
											// it.
											runOnUiThread(() -> webView.loadDataWithBaseURL("https://aviationweather.gov/", page, "text/html", "UTF-8", null));
											return;
										}
									}
									// Every failed extraction ends here and goes to the catch
									// below, which shows the same notice as onFailure.
									throw new IOException("No script in the page");
								} catch (Exception e) {
									runOnUiThread(() -> {
										if (progress != null && progress.isShowing()) {
											progress.dismiss();
										}
										String s = "<!DOCTYPE html><html><head>" +"<style type=\"text/css\">body{font-size:100%;line-height:1.25em;background-color:" +
												(darkMode ? "#4A4A4A" : "#F9F9F9") + ";}h2{text-align:center;font-family:\"Droid Sans\",sans-serif;font-weight:bold;font-size:1.25em;color:" +
												(darkMode ? "#F9F9F9" : "#4A4A4A") + ";}</style></head><body><h2>The Satellite view is currently unavailable.<br />Please try again later.</h2></body></html>";
										webView.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
									});
								}
							}
						}
					});
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closing the spinner when the activity leaves the foreground keeps it from staying
		// attached to a window that is going away.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_BUTTON_A:
						// Gamepad A is sent as SELECT and B as a BACK press. This happens only on
						// key down; key-up events pass through unchanged.
						return super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT));
					case KeyEvent.KEYCODE_BUTTON_B:
						// Both down and up are sent so the back handling, which acts on release,
						// sees a complete press; the result of the up dispatch is returned.
						super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						return super.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
					default:
						return super.dispatchKeyEvent(event);
				}
			default:
				return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// On TV no share item is added, but returning true still lets the empty menu be created.
		if (!isTV) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.share, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case R.id.share:
			// Sharing needs mounted external storage; otherwise the item reports as unhandled by
			// returning false.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				try {
					View rootView = webView.getRootView();
					rootView.setDrawingCacheEnabled(true);
					Rect webviewRect = new Rect();
					webView.getGlobalVisibleRect(webviewRect);
					// Crops the root view's drawing cache at the WebView's top-left corner on
					// screen, using the WebView's full width and height.
					Bitmap webviewBmp = Bitmap.createBitmap(rootView
							.getDrawingCache(), webviewRect.left, webviewRect.top,
							webView.getWidth(), webView.getHeight());
					rootView.setDrawingCacheEnabled(false);

					final File file = new File(getFilesDir(), "NOAANow.png");
					
					// PNG compression runs off the UI thread, writing to the app's private files
					// directory.
					new Thread(() -> {
						try
						{
							// Try-with-resources to ensure fos and bos will be closed
							try (
								FileOutputStream fos = new FileOutputStream(file);
								BufferedOutputStream bos = new BufferedOutputStream(fos, 8192)
							) {
								webviewBmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
								bos.flush();
							}
						} catch (Exception e) {
						}
					}).start();
					
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					// The share URI appends the file name to the provider's base URI; the chooser
					// starts right after the writer thread starts, without waiting for it.
					final String path = DataProvider.CONTENT_URI.toString() + "NOAANow.png";
					sendIntent.setType("image/png");
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
					sendIntent.putExtra(Intent.EXTRA_TEXT,	getResources().getString(R.string.share_title));
					startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_with)));
					return true;
				} catch(Exception e) {
					// Any failure while capturing the view or building the intent reports the item
					// as unhandled.
					return false;
				}
			}
			
			return false;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
