/*
 * Shows a list of space-weather titles and opens SpaceView for the one tapped. onCreate builds the
 * adapter from titleIds, marks four titles as headers, stores the adapter in a field and registers
 * this activity as its click listener. onItemClick maps the tapped position back to a title and
 * picks a URL and flags for it. It passes them as extras under the keys TITLE, URL, ANIMATED and
 * TEXT, which SpaceView reads.
 */
package com.tordetor.NOAANow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.EdgeToEdge;

public class SpaceListView extends AppCompatActivity implements TitleRecyclerViewAdapter.ItemClickListener {

	/**
	 * The order of this array is the order of the list, and onItemClick maps a tapped position back
	 * to a title through the adapter's copy of it.
	 */
	public static final int[] titleIds = { R.string.outlook, R.string.solar, R.string.imager, R.string.visible_light, R.string.lasco, R.string.solar_wind, R.string.swepam, R.string.wsa, R.string.geospace, R.string.aurora, R.string.ionosphere, R.string.electron, R.string.absorption };
	
	/**
	 * Set once in onCreate and read by onItemClick; it is public but no other code shown here
	 * touches it.
	 */
	public TitleRecyclerViewAdapter adapter;

	@Override
	public final void onItemClick( final View view, final int pos ) {
		final Intent i = new Intent( this, SpaceView.class );
		final Bundle b = new Bundle();
		// Titles with no branch below, including the four header titles, send only TITLE, so
		// SpaceView reads URL as null and ANIMATED and TEXT as false.
		final int titleId = adapter.getItemResourceID( pos );
		b.putInt( "TITLE", titleId );
		if( titleId == R.string.outlook ) {
			b.putString( "URL", "https://services.swpc.noaa.gov/images/swx-overview-large.gif" );
			// With TEXT set, SpaceView fetches a fixed forecast text rather than this URL, and
			// uses the URL only in the text it shares.
			b.putBoolean( "TEXT", true );
		} else if( titleId == R.string.imager ) {
			b.putString( "URL", "https://services.swpc.noaa.gov/images/animations/suvi/primary/195/latest.png" );
			// ANIMATED false sends SpaceView to its static page path; swepam below leaves the flag
			// out, which reads as the same false.
			b.putBoolean( "ANIMATED", false );
		} else if( titleId == R.string.visible_light ) {
			b.putString( "URL", "https://services.swpc.noaa.gov/products/animations/sdo-hmii.json" );
			// JSON products marked ANIMATED are fetched by SpaceView with OkHttp and shown on its
			// loop page.
			b.putBoolean( "ANIMATED", true );
		} else if( titleId == R.string.lasco ) {
			b.putString( "URL", "https://services.swpc.noaa.gov/products/animations/lasco-c3.json" );
			b.putBoolean( "ANIMATED", true );
		} else if( titleId == R.string.swepam ) { 
			b.putString( "URL", "https://services.swpc.noaa.gov/images/ace-mag-swepam-24-hour.gif" );
		} else if( titleId == R.string.wsa ) {
			b.putString( "URL", "https://services.swpc.noaa.gov/products/animations/enlil.json" );
			b.putBoolean( "ANIMATED", true );
		} else if( titleId == R.string.aurora ) {
			b.putString( "URL", "https://services.swpc.noaa.gov/images/animations/ovation/north/latest.jpg" );
			b.putBoolean( "ANIMATED", false );
		} else if( titleId == R.string.electron ) {
			b.putString( "URL", "https://services.swpc.noaa.gov/products/animations/us-tec.json" );
			b.putBoolean( "ANIMATED", true );
		} else if( titleId == R.string.absorption ) {
			b.putString( "URL", "https://services.swpc.noaa.gov/images/animations/d-rap/global/d-rap/latest.png" );
			b.putBoolean( "ANIMATED", false );
		}
		// Every branch still sends TITLE, which SpaceView uses for its window title.
		i.putExtras( b );
		startActivity( i );
	}
	
	@Override
	public final void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		EdgeToEdge.enable(this);

		setContentView( R.layout.title_view );

		// The capacity of 4 matches the four titles drawn as section headers.
		final Set<Integer> headers = new HashSet<>( 4 );
		headers.add( R.string.solar );
		headers.add( R.string.solar_wind );
		headers.add( R.string.geospace );
		headers.add( R.string.ionosphere );
		
		final RecyclerView recyclerView = findViewById( R.id.list );
		recyclerView.setLayoutManager( new LinearLayoutManager( this ) );
		final TitleRecyclerViewAdapter adapter = new TitleRecyclerViewAdapter( this, titleIds, headers );
		// The field must be set before any click arrives, because onItemClick reads the titles
		// through it.
		this.adapter = adapter;
		adapter.setClickListener( this );
		recyclerView.setAdapter( adapter );
		setTitle( R.string.space_weather );
	}
}
