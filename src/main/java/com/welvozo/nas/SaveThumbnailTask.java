/*
 * Decodes the bundled tv_opening drawable on a background thread and writes it as a JPEG at
 * quality 100 to the file given at construction.
 */
package com.welvozo.nas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.TypedValue;

import com.zyxel.zCloud.R;

import java.io.File;
import java.io.FileOutputStream;

class SaveThumbnailTask extends AsyncTask< String, Void, Boolean>{
	
	final MainActivity activity;
	File file;
	
	public SaveThumbnailTask( MainActivity activity, File file ){
		
		this.activity = activity;
		this.file = file;
	}
	
	protected Boolean saveBitmap( String... path ){
		
		TypedValue value = new TypedValue ();
		// openRawResource fills value with the resource's density. Using it as inTargetDensity
		// makes the decode keep the image at its stored scale instead of scaling it to the screen.
		activity.getResources().openRawResource( R.drawable.tv_opening, value );
		BitmapFactory.Options options = new BitmapFactory.Options ();
		options.inTargetDensity = value.density;
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.tv_opening, options );
		
		try{
			
		      FileOutputStream out = new FileOutputStream( file );
		      bitmap.compress( Bitmap.CompressFormat.JPEG, 100, out );
		      out.flush();
		      out.close();
		}
		catch( Exception e ){
			
			e.printStackTrace();
		}
		
		// The result is true even when writing fails, because the exception is only printed.
		return true;
	}
	
	@Override
	protected Boolean doInBackground( String... path ){
		
		return saveBitmap( path );
	}
}
