/*
 * Lists the saved .jpg photos as a grid of thumbnails, each with a formatted time label, and opens
 * BlurredImageScreen for the tapped one. onCreate only sets the layout, sends the screen hit and
 * may show an ad; the grid itself is rebuilt from storage by getData on every onResume, so photos
 * saved or deleted in other screens show up on return. The click listener indexes into the same
 * imageItems list the adapter was built from, so grid positions and list indexes match.
 */
package com.km.blur.touch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GalleryActivity extends Activity {
	private GridView gridView;
	private GridViewAdapter customGridAdapter;
private static final String TAG="KM";
	private ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();

	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layoutgrid);
		Log.v(TAG, "Class Name=" +getClass().getName());
		Tracker t = ((ApplicationController)getApplication()).getTracker();
		t.setScreenName("GalleryActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		if (AdMobManager.isReady(getApplication()))
			AdMobManager.show();
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		       
		        if (AdMobManager.isReady(getApplication())) {
		          AdMobManager.show();
		          finish();
		          return true;
		        }
		        else
		        {
		          return super.onKeyDown(keyCode, event);
		        }
		    }
		    return super.onKeyDown(keyCode, event);
		}
	

	/**
	 * Fills a fresh list from the photo folder; files that fail to open or decode are skipped
	 * silently, so the list can be shorter than the number of .jpg files.
	 */
	private void getData() {
		
		imageItems = new ArrayList<ImageItem>();
		String filePath=Environment.getExternalStorageDirectory().toString()+getString(R.string.image_path);
		
		// Drops the last six characters of the storage root plus image_path to get the folder that
		// is scanned.
		filePath=filePath.substring(0,filePath.length()-6);
		Log.v(TAG,"filePath :"+filePath);
		File imageDir=new File(filePath);
		Log.v(TAG,"exist :"+imageDir.exists());
		if(imageDir.exists())
		 {
			File[] files = imageDir.listFiles(new FilenameFilter() { 
		         public boolean accept(File dir, String name) { 
					return name.toLowerCase().endsWith(".jpg");
		         } 
			}); 
			for(int i=0;i<files.length;i++)
			  {
			  	Bitmap bitmap =null;
			  	  BitmapFactory.Options options = new BitmapFactory.Options();
				  // Decodes at a quarter of each dimension, one sixteenth of the pixels, which
				  // keeps the many thumbnails small in memory.
				  options.inSampleSize=4;
				    try 
				    {
				        InputStream in = getContentResolver().openInputStream(Uri.fromFile(files[i]));
				        bitmap = BitmapFactory.decodeStream(in, null, options);
				        in.close();
				    } catch (Exception e) 
				      {
				       
				      }
				  
				  if(bitmap!=null)
				  {
				  
					  SimpleDateFormat sdf=new SimpleDateFormat("MMM dd hh:mm aaa");
					  DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
					  
					  // The label is the file name after its first six characters up to the last
					  // dot; parsed as yyyyMMddHHmmss, the pattern getCurrentImageName in
					  // TouchBlur writes, it is reformatted as month, day and 12-hour time, and a
					  // name that does not parse keeps this raw text as its label.
					  String datestr=files[i].getName().substring(6,files[i].getName().lastIndexOf("."));
					  
					  try {
						  datestr= sdf.format(fmt.parse(datestr));
					  } catch (ParseException e) {
					  }
					  imageItems.add(new ImageItem(bitmap, datestr,files[i].getAbsolutePath()));
				   }
			  }
		 }
		
	}

	@Override
	public void onResume() {
		super.onResume();
		getData();
		gridView = findViewById(R.id.gridView);
		TextView warn=findViewById(R.id.textWarn);
		// A missing folder, an empty one, or one where nothing decoded all end in the warning
		// branch.
		if(imageItems.size()>0){
		warn.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		customGridAdapter = new GridViewAdapter(this, R.layout.row_grid, imageItems);
		gridView.setAdapter(customGridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						Log.v(TAG, "selected :" +position);
						
						Intent intent=new Intent(GalleryActivity.this,BlurredImageScreen.class);
						intent.putExtra("imgPath", imageItems.get(position).getImagePath());
						startActivity(intent);
					}
				});
		}
		else
		{
		   // With no images, the grid is hidden and the warning text is shown.
		   gridView.setVisibility(View.GONE);
		   warn.setVisibility(View.VISIBLE);
		}
	}
}
