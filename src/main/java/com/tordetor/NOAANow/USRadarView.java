/*
 * Shows the national radar loop GIF in a WebView, inside an HTML page built in code, and offers a
 * share menu. onCreate builds the page and loads it with radar.weather.gov as the base URL.
 * onOptionsItemSelected handles share: it snapshots the WebView to a PNG in the app's files
 * directory and sends it through a content URI built from DataProvider.CONTENT_URI.
 */
package com.tordetor.NOAANow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.EdgeToEdge;
import unnamed.WebViewClientImpl;

@SuppressWarnings("WeakerAccess")
public class USRadarView extends AppCompatActivity {
	public WebView webView;

	@SuppressLint( "SetJavaScriptEnabled" )
	@Override
	public final void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		EdgeToEdge.enable(this);
		setContentView( R.layout.webview );

		// the dark setting is read but the page always uses the light colours
		getSharedPreferences( "PrefsFile", Context.MODE_PRIVATE ).getBoolean( "DARK", false );

		webView = findViewById( R.id.webview );
		final WebSettings settings = webView.getSettings();
		settings.setSupportZoom( true );
		settings.setBuiltInZoomControls( true );
		settings.setDisplayZoomControls( false );
		settings.setJavaScriptEnabled( true );
		settings.setDomStorageEnabled( false );
		webView.setWebViewClient(new WebViewClientImpl(this, (byte)4));

		// adjustImage fits the image to the window's longer side: in portrait (height greater than
		// width) it sets the height to the window height with auto width, otherwise the reverse,
		// then removes the spinner.
		final StringBuilder html = new StringBuilder( "<!DOCTYPE html>" );
		html.append( "<html><head><meta charset=\"utf-8\">" );
		// Asks the WebView to treat the page as stale after 10 seconds.
		html.append( "<meta http-equiv=\"cache-control\" content=\"max-age=10\" />" );
		html.append( "<style type=\"text/css\">" );
		html.append( "body{margin:0;padding:0;left:0;top:0;width:100%;height:100%;background-color:" ).append( "#F9F9F9" ).append( ";}" );
		html.append( "img{margin:0;padding:0;left:0;top:0;width:100%;height:100%;color:" ).append( "#4A4A4A" ).append( ";}" );
		html.append( "#content{height:100%;overflow:scroll;}" );
		html.append( "#radarprods{padding:0;margin:0;left:0;top:0;width:100%;height:100%;}" );
		html.append( "</style>" );
		html.append( "<link rel=\"stylesheet\" href=\"spinner.css\">" );
		html.append( "<script>function adjustImage(){" );
		html.append( "const spinner = document.getElementById(\"spinner\");" );
		html.append( "var image = document.getElementById('uvimage');" );
		html.append( "if(window.innerHeight > window.innerWidth){" );
		html.append( "image.style.height = window.innerHeight + 'px';" );
		html.append( "image.style.width = 'auto';" );
		html.append( "} else {" );
		html.append( "image.style.width = window.innerWidth + 'px';" );
		html.append( "image.style.height = 'auto';" );
		html.append( "}" );
		html.append( "spinner.remove();" );
		html.append( "}</script>" );
		html.append( "</head><body>" );
		html.append( "<div id=\"content\">" );
		html.append( "<div id=\"radarprods\">" );
		// The alt text is shown in place of the GIF if it fails to load.
		html.append( "<img id=\"uvimage\" src=\"" ).append( "https://radar.weather.gov/ridge/standard/CONUS_loop.gif" ).append( "\" alt=\"Radar is not curently available\">" );
		html.append( "</div>" );
		html.append( "</div>" );
		html.append( "</div>" ); // end content
		// The spinner div follows the content, and the stylesheet's spin class styles it.
		html.append( "<div class=\"spin\" id=\"spinner\"></body></html>" );
		// A null history URL is passed; the base URL also gives the page the radar site's origin
		// for its image request.
		webView.loadDataWithBaseURL("https://radar.weather.gov", html.toString(), "text/html", "UTF-8", null);
	}

	@Override
	public final boolean onCreateOptionsMenu( final Menu menu ) {
		// Inflate the menu items for use in the action bar
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate( R.menu.share, menu );
		return true;
	}
	
	@Override
	public final void onDestroy() {
		if( webView != null ) {
			webView.loadUrl( "about:blank" );
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}

		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected( final MenuItem item ) {
		boolean handled = false;
		// Share is matched by item order, not by id, so 100 must stay the order of the share item
		// in R.menu.share; any other order falls through to the default handling.
		switch( item.getOrder() ) {
		case 100:
			final String state = Environment.getExternalStorageState();
			// When storage is not mounted, nothing is shared and handled stays false.
			if( Environment.MEDIA_MOUNTED.equals( state ) ) {
				try {
					final View root = webView.getRootView();
					root.setDrawingCacheEnabled(true);
					final Rect dimens = new Rect();
					webView.getGlobalVisibleRect( dimens );
					// The window's drawing cache is cropped to the WebView's on-screen rectangle
					// at its full width and height.
					final Bitmap snapshot = Bitmap.createBitmap( root.getDrawingCache(), dimens.left, dimens.top, webView.getWidth(), webView.getHeight() );
					// Allow the system to free the allocated cache
					root.setDrawingCacheEnabled( false );

					// This name must match the suffix of the URI built below, or the chooser gets
					// a URI for a file that was not written.
					final File fnew = new File( getFilesDir(), "ForecastNow.png" );
					try(final FileOutputStream ostream = new FileOutputStream( fnew );
							BufferedOutputStream b = new BufferedOutputStream( ostream, 8192 ) ) {

						// if fnew exists, it will be overwritten
						snapshot.compress( Bitmap.CompressFormat.PNG, 100, b );
						b.flush();
					} finally {
						// Always recycle the bitmap
						snapshot.recycle();
					}

					final Intent i = new Intent( Intent.ACTION_SEND );
					// The content URI is the provider's base string with the file name appended
					// directly.
					final String imageUri = DataProvider.CONTENT_URI.toString() + "ForecastNow.png";
					i.setType( "image/png" );
					i.putExtra( Intent.EXTRA_STREAM, Uri.parse( imageUri ) );
					i.putExtra( Intent.EXTRA_TEXT, getResources().getString( R.string.share_title ) );
					startActivity( Intent.createChooser( i, getResources().getString( R.string.share_with ) ) );
					handled = true;
				} catch( final Exception e ) {
					// oh, well, guess I was trying.
				}
			}
			break;
		default:
			handled = super.onOptionsItemSelected( item );
			break;
		}
		return handled;
	}
}
