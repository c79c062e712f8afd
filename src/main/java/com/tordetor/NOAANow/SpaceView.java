/*
 * Shows one space-weather product in a WebView, chosen by the extras that SpaceListView sends.
 * onCreate reads TITLE, URL, ANIMATED and TEXT and takes one of three paths. Animated items load a
 * loop asset page and fetch the URL through OkHttp into a WebDataCallback. Static items load a
 * static asset page, and text items fetch a fixed forecast text. The animated and playing flags
 * drive the menu: play and pause exist only for animated items and run the page's toggleLoop
 * script. Share sends a PNG snapshot of the WebView for animated items, or otherwise a text line
 * with the URL.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import unnamed.InsetsListener;
import androidx.activity.EdgeToEdge;
import unnamed.WebDataCallback;
import unnamed.WebViewClientImpl;

public class SpaceView extends AppCompatActivity {
	public static final int UNSET = 0;
	
	public WebView webView; 
	/**
	 * url holds the URL extra: it is fetched here for animated items and put in the shared text
	 * for the others.
	 */
	public String url, frameList;
	/**
	 * playing starts true and flips on each toggle; onPrepareOptionsMenu shows pause while it is
	 * true and play while it is false.
	 */
	public boolean animated, textMode, playing;
	public boolean fetched = false, ready = false;
	public boolean darkMode;

	@SuppressLint( "SetJavaScriptEnabled" )
	@Override
	public final void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		EdgeToEdge.enable(this);

		setContentView( R.layout.forecastview );
		final View parent = findViewById( R.id.main );
		final InsetsListener listener = new InsetsListener( (byte) 0 );
		ViewCompat.setOnApplyWindowInsetsListener( parent, listener );
		final Bundle extras = getIntent().getExtras();
		if( extras != null ) {
			// -1 is the default when TITLE is absent; only a positive resource id is used as the
			// title.
			final int titleResId = extras.getInt( "TITLE", -1 );
			if( titleResId > 0 ) {
				setTitle( titleResId );
			}
			// darkMode picks the dark asset pages and swaps the two colour strings passed to the
			// callback.
			darkMode = getSharedPreferences( "PrefsFile", Context.MODE_PRIVATE ).getBoolean( "DARK", false );
			// no date that we can display
			final View dateButton = findViewById( R.id.datebutton );
			// The cast requires the date button's parent in forecastview to be a RelativeLayout;
			// any other parent throws ClassCastException here.
			final RelativeLayout dateParent = ( RelativeLayout )dateButton.getParent();
			dateParent.removeView( dateButton );

			url = extras.getString( "URL" );
			animated = extras.getBoolean( "ANIMATED", false );
			textMode = extras.getBoolean( "TEXT", false );
			playing = true; // start playing, menu will show pause

			webView = findViewById( R.id.webview );
			final WebSettings settings = webView.getSettings();
			settings.setSupportZoom( true );
			settings.setBuiltInZoomControls( true );
			settings.setDisplayZoomControls( false );
			settings.setJavaScriptEnabled( true );
			webView.setWebViewClient(new WebViewClientImpl(this, (byte)3));
			// Only one path runs per item: animated wins over text, and text is checked only when
			// animated is false.
			if( animated ) {
				if( darkMode ) {
					webView.loadUrl( "file:///android_asset/spaceloop_dark.html" );
				} else {
					webView.loadUrl( "file:///android_asset/spaceloop.html" );
				}
				final NOAANowApp app = NOAANowApp.instance;
				// With no app instance, no fetch is queued and the loop page stays without data.
				if( app != null ) {
					// Dark mode gives background #4A4A4A on text #F9F9F9; light mode gives the
					// reverse.
					final String bgCol = darkMode ? "#4A4A4A" : "#F9F9F9";
					final String fgCol = darkMode ? "#F9F9F9" : "#4A4A4A";

					final OkHttpClient client = app.getHttpClient();
					final WeakReference<SpaceView> callingActivity = new WeakReference<>( this );

					final Request.Builder builder = new Request.Builder();
					builder.url( url );
					final Request r = builder.build();
					final Call c = client.newCall( r );
					c.enqueue( new WebDataCallback( this, callingActivity, bgCol, fgCol, (byte) 0 ) );
				}
			} else if( !textMode ) {
				if( darkMode ) {
					webView.loadUrl( "file:///android_asset/radarstatic_dark.html" );
				} else {
					webView.loadUrl( "file:///android_asset/radarstatic.html" );
				}
			} else {
				final NOAANowApp app = NOAANowApp.instance;
				if( app != null ) {
					final String bgCol = darkMode ? "#4A4A4A" : "#F9F9F9";
					final String fgCol = darkMode ? "#F9F9F9" : "#4A4A4A";

					final OkHttpClient client = app.getHttpClient();
					final WeakReference<SpaceView> callingActivity = new WeakReference<SpaceView>(this);

					final Request.Builder builder = new Request.Builder();
					// Text mode ignores the URL extra and always fetches this forecast text.
					builder.url( "https://services.swpc.noaa.gov/text/3-day-forecast.txt" );
					final Request r = builder.build();
					final Call c = client.newCall( r );
					c.enqueue( new WebDataCallback( this, callingActivity, bgCol, fgCol, (byte) 1 ) );
				}
			}
		}
	}
	
	@Override
	public final boolean onCreateOptionsMenu( final Menu menu ) {
		// Inflate the menu items for use in the action bar
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate( R.menu.space_menu, menu );
		// Only animated items keep play and pause; the share item stays for every item.
		if( !animated ) {
			menu.removeItem( R.id.pause );
			menu.removeItem( R.id.play );
		}
		return true;
	}
	
	@Override
	public final void onDestroy() {
		// webView is set only when extras were present, so it can be null here; it is blanked and
		// stopped before it is destroyed.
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
		switch( item.getItemId() ) {
		case R.id.pause:
		case R.id.play:
			// Pause and play share this handler: toggleLoop runs in the loop page, and
			// invalidateOptionsMenu makes onPrepareOptionsMenu swap which icon is visible.
			webView.loadUrl( "javascript:toggleLoop();" );
			playing = !playing;
			invalidateOptionsMenu();
			handled = true;
			break;
		case R.id.share:
			final Intent i = new Intent( Intent.ACTION_SEND );
			if( animated ) {
				// create image for GIFs on the fly
				final String state = Environment.getExternalStorageState();
				// Without mounted external storage this returns false and shares nothing, even
				// though the file below goes to the app's own files directory.
				if( !Environment.MEDIA_MOUNTED.equals( state ) ) {
					return handled;
				}
				try {
					final View root = webView.getRootView();
					root.setDrawingCacheEnabled( true );
					final Rect dimens = new Rect();
					webView.getGlobalVisibleRect( dimens );
					// The drawing cache of the whole window is cropped to the WebView: the
					// on-screen offset comes from getGlobalVisibleRect, and the size comes from
					// the view's width and height.
					final Bitmap snapshot = Bitmap.createBitmap( root.getDrawingCache(), dimens.left, dimens.top, webView.getWidth(), webView.getHeight() );
					// Allow the system to free the allocated cache
					root.setDrawingCacheEnabled( false );

					// The same file name is reused, so each share replaces the last snapshot.
					final File fnew = new File( getFilesDir(), "NOAA_Now.png" );
					try(final FileOutputStream ostream = new FileOutputStream( fnew );
							BufferedOutputStream b = new BufferedOutputStream( ostream, 8192 ) ) {

						// if fnew exists, it will be overwritten
						snapshot.compress( Bitmap.CompressFormat.PNG, 100, b );
						b.flush();
					} finally {
						// Always recycle the bitmap
						snapshot.recycle();
					}

					// The shared URI is DataProvider.CONTENT_URI followed by the file name, which must match
					// the file written above.
					final String imageUri = DataProvider.CONTENT_URI.toString() + "NOAA_Now.png";
					i.setType( "image/png" );
					i.putExtra( Intent.EXTRA_STREAM, Uri.parse( imageUri ) );
					i.putExtra( Intent.EXTRA_TEXT, getResources().getString( R.string.share_title ) );
					startActivity( Intent.createChooser( i, getResources().getString( R.string.share_with ) ) );
					handled = true;
				} catch( final Exception e ) {
					// oh, well, guess I was trying.
				}
			} else {
				// For text mode the shared URL is the overview image URL from the list, not the
				// forecast text that was fetched.
				i.setType( "text/plain" );
				i.putExtra( Intent.EXTRA_TEXT, "Posted from #NOAANow. " + url );
				startActivity( Intent.createChooser( i, "Share with..." ) );
				handled = true;
			}
			break;
		default:
			handled = super.onOptionsItemSelected( item );
			break;
		}
		return handled;
	}

	@Override
	public final boolean onPrepareOptionsMenu( final Menu menu ) {
		final boolean valid = super.onPrepareOptionsMenu( menu );
		if( valid ) {
			// Once removed, findItem returns null for these ids, so the null checks below cover
			// items that are not animated.
			if( !animated ) {
				menu.removeItem( R.id.pause );
				menu.removeItem( R.id.play );
			}
			final MenuItem pause = menu.findItem( R.id.pause );
			if( pause != null ) {
				pause.setVisible( playing );
			}
			final MenuItem play = menu.findItem( R.id.play );
			if( play != null ) {
				play.setVisible( !playing );
			}
		}
		return valid;
	}

	@Override
	public final boolean dispatchKeyEvent( final KeyEvent event ) {
		// Only key-down events are remapped; key-up and other actions go straight to the default
		// dispatch.
		if( event.getAction() == KeyEvent.ACTION_DOWN ) {
			final int keyCode = event.getKeyCode();

			switch( keyCode ) {
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					// The media play/pause key is consumed even when there is no loop to toggle.
					if( animated ) {
						webView.loadUrl( "javascript:toggleLoop();" );
						playing = !playing;
						invalidateOptionsMenu();
					}
					return true;
				case KeyEvent.KEYCODE_BUTTON_A:
					// Gamepad A is sent on as a SELECT key-down.
					return super.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT ) );
				case KeyEvent.KEYCODE_BUTTON_B:
					// Gamepad B is sent as back-down followed by back-up, a full back press; the
					// result of the up event is what gets returned.
					super.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
					return super.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
			}
		}
		return super.dispatchKeyEvent( event );
	}
}
