/*
 * Builds the navigation drawer rows from activity.drawerItems, a list of LabelCount read by index
 * on every call. Rows whose number is 0 become text-only headers that are disabled, and other rows
 * show the number as an icon next to the row text. The TV row is made taller and shows the current
 * renderer's name and a protocol icon. The NAS row gets an extra clickable button wired to
 * DrawerButtonClickListener.
 */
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
 * Each LabelCount's number is a drawable id, and 0 marks a header row.
 */
class DrawerAdapter extends BaseAdapter{
	
	final MainActivity activity;
	final Context context;
	
	public DrawerAdapter( MainActivity activity, Context context ){
		
		this.activity = activity;
		this.context = context;
	}

	/**
	 * Only the row whose icon is menu_nas gets the button. The listener receives the row's
	 * position and position - 1 as its target, so a NAS row at position 3 targets 2.
	 */
	private void bindDrawerButton( int position, View view ){
		
		if (((LabelCount) activity.drawerItems.get( position )).number == R.drawable.menu_nas ) {
			
			ImageView button = ( ImageView ) view.findViewById( R.id.drawer_button );
			button.setVisibility( View.VISIBLE );
			button.setClickable( true );
			button.setOnClickListener( new DrawerButtonClickListener ( this, position, position - 1 ) );
		}
	}

	/**
	 * Header rows return false, so the list does not treat them as clickable.
	 */
	public boolean isEnabled(int position) {
		return ((LabelCount) activity.drawerItems.get(position)).number != 0;
	}

	@Override
	public int getCount() {
		
		return activity.drawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the index itself. The LabelCount comes from activity.drawerItems.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		// Ids equal positions, so an id points to the same row only while drawerItems keeps its
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View returnedView;
		
		// The header check comes first, so only non-header rows reach bindDrawerButton.
		if ( ((LabelCount) activity.drawerItems.get( position )).number == 0 ) {
			
			returnedView = LayoutInflater.from( context ).
					inflate( R.layout.drawer_header, parent, false );

			TextView headerText = ( TextView ) returnedView.findViewById( R.id.drawer_header_text );
			headerText.setText( ((LabelCount) activity.drawerItems.get( position )).text );
		}
		else{
			
			returnedView = LayoutInflater.from( context ).
					inflate( R.layout.drawer_item, parent, false );
			ImageView icon = (ImageView) returnedView.findViewById( R.id.drawer_icon );
			icon.setImageResource( ((LabelCount) activity.drawerItems.get( position )).number );
			TextView title = (TextView) returnedView.findViewById( R.id.drawer_title );
			title.setText( ((LabelCount) activity.drawerItems.get( position )).text );
			TextView title2 = (TextView) returnedView.findViewById( R.id.drawer_sub_title );
			
			// The TV row makes the subtitle visible even when no renderer is set, and its text
			// then stays as the layout defines it.
			if ( ((LabelCount) activity.drawerItems.get( position )).number == R.drawable.mainmenu_tv ) {
				
				{

					returnedView.getLayoutParams().height = activity.dpToPx( 78 );  // 78dp for two lines

					title2.setVisibility( View.VISIBLE );
					if( null != activity.currentRenderer ){
						title2.setText( activity.currentRenderer.getFriendlyName() + " Playing" );
					}
				
					// Pick the icon matching the renderer's protocol
					if( null != activity.currentRenderer ){
						
						if( null != activity.currentRenderer.getServiceName() ){
							
							// Service names must match exactly. Any other name, including one
							// listing the same services in another order, keeps the mainmenu_tv
							// icon set above.
							if( activity.currentRenderer.getServiceName().equals( "AirPlay" ) ){
								
								icon.setImageResource( R.drawable.navigation_tv_apple);
							}
							else if( activity.currentRenderer.getServiceName().equals( "DIAL" )
									|| activity.currentRenderer.getServiceName().equals( "DIAL, Chromecast" )
									|| activity.currentRenderer.getServiceName().equals( "Chromecast" ) ){
								
								icon.setImageResource( R.drawable.navigation_tv_chromecast);
							}
							else if( activity.currentRenderer.getServiceName().equals( "DLNA" ) ){
								
								icon.setImageResource( R.drawable.navigation_tv_smarttv);
							}
							else if( activity.currentRenderer.getServiceName().equals( "FireTV" ) ){
								
								icon.setImageResource( R.drawable.navigation_tv_amazonfiretv);
							}
							else if( activity.currentRenderer.getServiceName().equals( "Roku" ) ){

								icon.setImageResource( R.drawable.navigation_tv_roku3);
							}
						}
					}
				}
			}
			
			bindDrawerButton( position, returnedView );
		}
		
		return returnedView;
	}

}
