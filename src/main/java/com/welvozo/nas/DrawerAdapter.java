package com.welvozo.nas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zyxel.zCloud.R;

/**
 * Each DrawerItem's number is a drawable id, and 0 marks a header row.
 */
class DrawerAdapter extends BaseAdapter{
	
	final MainActivity activity;
	final Context context;
	
	public DrawerAdapter( MainActivity activity, Context context ){
		
		this.activity = activity;
		this.context = context;
	}

	private void bindDrawerButton( int position, View view ){
		
		if (((DrawerItem) activity.drawerItems.get( position )).number == R.drawable.menu_nas ) {
			
			ImageView button = ( ImageView ) view.findViewById( R.id.drawer_button );
			button.setVisibility( View.VISIBLE );
			button.setClickable( true );
			// The button targets the row one above it.
			button.setOnClickListener( new DrawerButtonClickListener ( this, position, position - 1 ) );
		}
	}

	public boolean isEnabled(int position) {
		// Header rows (number 0) cannot be selected.
		return ((DrawerItem) activity.drawerItems.get(position)).number != 0;
	}

	@Override
	public int getCount() {
		
		return activity.drawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the index itself. The DrawerItem comes from activity.drawerItems.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View returnedView;
		
		if ( ((DrawerItem) activity.drawerItems.get( position )).number == 0 ) {
			
			returnedView = LayoutInflater.from( context ).
					inflate( R.layout.drawer_header, parent, false );

			TextView headerText = ( TextView ) returnedView.findViewById( R.id.drawer_header_text );
			headerText.setText( ((DrawerItem) activity.drawerItems.get( position )).text );
		}
		else{
			
			returnedView = LayoutInflater.from( context ).
					inflate( R.layout.drawer_item, parent, false );
			ImageView icon = (ImageView) returnedView.findViewById( R.id.drawer_icon );
			icon.setImageResource( ((DrawerItem) activity.drawerItems.get( position )).number );
			TextView title = (TextView) returnedView.findViewById( R.id.drawer_title );
			title.setText( ((DrawerItem) activity.drawerItems.get( position )).text );
			TextView title2 = (TextView) returnedView.findViewById( R.id.drawer_sub_title );
			
			// Only the renderer row gets a sub-title and a protocol icon.
			if ( ((DrawerItem) activity.drawerItems.get( position )).number == R.drawable.mainmenu_tv ) {
				
				{

					returnedView.getLayoutParams().height = activity.dpToPx( 78 );  // 78dp for two lines

					title2.setVisibility( View.VISIBLE );
					title2.setText( activity.currentRenderer.getName() + " Playing" );
				
					// Pick the icon matching the renderer's protocol
					if( null != activity.currentRenderer ){
						
						if( null != activity.currentRenderer.getProtocol() ){
							
							// Protocol strings must match exactly, so a combined value needs its
							// own case, as with "DIAL, Chromecast". For any other value the row
							// keeps the mainmenu_tv icon.
							if( activity.currentRenderer.getProtocol().equals( "AirPlay" ) ){
								
								icon.setImageResource( R.drawable.navigation_tv_apple);
							}
							else if( activity.currentRenderer.getProtocol().equals( "DIAL" )
									|| activity.currentRenderer.getProtocol().equals( "DIAL, Chromecast" )
									|| activity.currentRenderer.getProtocol().equals( "Chromecast" ) ){
								
								icon.setImageResource( R.drawable.navigation_tv_chromecast);
							}
							else if( activity.currentRenderer.getProtocol().equals( "DLNA" ) ){
								
								icon.setImageResource( R.drawable.navigation_tv_smarttv);
							}
							else if( activity.currentRenderer.getProtocol().equals( "FireTV" ) ){
								
								icon.setImageResource( R.drawable.navigation_tv_amazonfiretv);
							}
							else if( activity.currentRenderer.getProtocol().equals( "Roku" ) ){

								icon.setImageResource( R.drawable.navigation_tv_roku3);
							}
						}
					}
				}
			}
			
			// Applies only to non-header rows.
			bindDrawerButton( position, returnedView );
		}
		
		return returnedView;
	}

}
