/*
 * Shows a single saved photo whose path arrives in the "imgPath" extra, decoding it once into bmp
 * and displaying it. From there the user can open it in TouchBlur for more blurring, share it
 * through a chooser, or delete it after a confirmation; all three read the same imagePath. Editing
 * hands the decoded bitmap over through the static TouchBlur.startBmp instead of an extra, so the
 * decode in onCreate has to have run before onEdit is used.
 */
package com.km.blur.touch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

public class BlurredImageScreen extends Activity 
{
  private static final String TAG = "KM";
  private ImageView imageView = null;
  Bitmap bmp= null;
  String imagePath;

  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.blurredphoto);
    imageView = findViewById(R.id.imageview_showimage);
   imagePath= getIntent().getStringExtra("imgPath"); 
   // Decodes at full size; decodeFile returns null when the path cannot be decoded, and that null
   // is then what onEdit passes on.
   bmp = BitmapFactory.decodeFile(imagePath);
   imageView.setImageBitmap(bmp);
   imageView.invalidate();
   Log.v(TAG, "Class Name=" +getClass().getName());
	Tracker t = ((ApplicationController)getApplication()).getTracker();
	t.setScreenName("GalleryActivity");
	t.send(new HitBuilders.AppViewBuilder().build());
	if (AdMobManager.isReady(getApplication()))
		AdMobManager.show();

  }
  
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back with an ad ready shows the ad, closes the screen and consumes the key; in every other
      // case the default handling runs.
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
  
  public void onEdit(View v)
  {
      // TouchBlur reads this static field in its onCreate, and previouspath makes its save write
      // back over this same file instead of creating a new timestamped one.
      TouchBlur.startBmp=bmp;
      Intent intent=new Intent(BlurredImageScreen.this,TouchBlur.class);
      intent.putExtra("previouspath", imagePath);
      startActivity(intent);
      finish();
  }

  
  public void onShare(View v)
  {
    
    try {
      final Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("image/png");
      intent.putExtra(Intent.EXTRA_STREAM,
              Uri.fromFile(new File(imagePath)));
      startActivity(Intent.createChooser(intent, "My Photo"));
  } catch (Exception e) {
      Log.v(TAG, "Error sharing photo");
  }
    
  } 
  
  public void onDelete(View v)
  {
    
    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
    .setTitle("Delete File ?")
    .setMessage("Are you sure you want to delete the file?. You will lose it permanently.")
    .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
    {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            
            // The screen finishes whether or not the delete succeeded; only a successful delete
            // shows the toast.
            File f=new File(imagePath);
            if(f.delete())
                Toast.makeText(BlurredImageScreen.this, "Erased Photo Deleted", Toast.LENGTH_SHORT).show();
            finish();
            if(bmp!=null)
              bmp.recycle();
        }

    })
    .setNegativeButton("No", null)
    .show();
    
    
    
    
  } 
}
