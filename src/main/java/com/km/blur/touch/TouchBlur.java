/*
 * Edits a photo by painting blur onto it. onCreate takes the source bitmap from the static
 * startBmp, which BlurredImageScreen sets before starting this screen, and onEffect replaces it on
 * a background thread with a radius-24 blurred copy while keeping the original in bmp; both then
 * go to BlurPhotoView. The quick-action menu sets the brush radius on BlurPhotoView, and
 * modeChange switches the view between zooming and blurring. onSave writes the view's result
 * bitmap as JPEG on another thread, overwriting previousPath when one was passed in and otherwise
 * creating a timestamped file under image_path.
 */
package com.km.blur.touch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TouchBlur extends Activity
{
     private static final String TAG="KM";
     private BlurPhotoView view =null;
     /**
      * Handoff slot set by the previous screen and overwritten by onEffect with the blurred copy;
      * being static, it outlives this activity.
      */
     public static Bitmap startBmp;
     /**
      * Holds the unblurred source once onEffect has run.
      */
     public Bitmap bmp;
     private QuickAction quickAction = null;
     private ImageView mImgviewMode;
     private Handler handler=null;
     ProgressDialog pd = null;
     Paint removePaint;
     private String previousPath=null;
     @Override
     public void onCreate(Bundle savedInstanceState)
     {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.blurscreen); 
          view = findViewById(R.id.resultBMP);
          
          view.setMaxZoom(4f);
          mImgviewMode=findViewById(R.id.mode);
          
          ActionItem thinItem = new ActionItem(ID_THIN, "Thin", getResources().getDrawable(
                  R.drawable.btn_thin));
          ActionItem medItem = new ActionItem(ID_MED, "Medium", getResources().getDrawable(
                  R.drawable.btn_med));
          ActionItem thickItem = new ActionItem(ID_THICK, "Large", getResources().getDrawable(
                  R.drawable.btn_thick));
          ActionItem xthickItem = new ActionItem(ID_XTHICK, "Extra", getResources().getDrawable(
                  R.drawable.btn_xthick));
          quickAction = new QuickAction(this, LinearLayout.HORIZONTAL);
          quickAction.addActionItem(thinItem);
          quickAction.addActionItem(medItem);
          quickAction.addActionItem(thickItem);
          quickAction.addActionItem(xthickItem);
          quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction source, int pos, int actionId) {
          ActionItem actionItem = quickAction.getActionItem(pos);
              // Radius is the action id times 12: Thin 1 gives 12, Medium 2 gives 24, Large 3
              // gives 36 and Extra 5 gives 60. It is a static on BlurPhotoView, so every instance
              // of that view shares it.
              BlurPhotoView.radius=actionItem.getActionId()*12;
            }
          });  
          
          // The view first gets the unblurred bitmap; onEffect replaces it with the blurred one
          // once that is ready.
          view.setStartBitmap(startBmp);
          removePaint = new Paint();
          // Alpha 0 with DST_IN multiplies the destination by the paint's zero alpha, so anything
          // drawn with this paint clears those pixels to transparent; round caps and joins give
          // round-ended strokes.
          removePaint.setAlpha(0);
          removePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
          removePaint.setAntiAlias(true);
          removePaint.setStrokeWidth(10.f);
          removePaint.setStyle(Paint.Style.FILL_AND_STROKE);
          removePaint.setStrokeJoin(Paint.Join.ROUND);
          removePaint.setStrokeCap(Paint.Cap.ROUND);
          view.setRemovePaint(removePaint);
          // Created on the UI thread, so runnables posted from onEffect's worker thread run there;
          // it has to exist before onEffect starts.
          handler = new Handler();
          Intent intent=getIntent();
          // When present, saveFile writes over this path; when absent, saveFile builds a new
          // timestamped one.
          if(intent!=null)
              previousPath=intent.getStringExtra("previouspath");
          // Cancelled from a UI-thread post in onEffect once the blurred bitmap is ready or the blur fails.
          pd = ProgressDialog.show(this, "", "Preparing Blur Touch. Please wait...", true);
          pd.show();
          onEffect();
          
          Toast.makeText(this,"Touch the Areas you want to Blur. You can change Scale, Zoom in and out for accuracy.",Toast.LENGTH_LONG).show();
			Tracker t = ((ApplicationController)getApplication()).getTracker();
			t.setScreenName("TouchBlur");
			t.send(new HitBuilders.AppViewBuilder().build());
			if (AdMobManager.isReady(getApplication()))
				AdMobManager.show();
			
     }
     
     @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	     // Back with an ad ready shows the ad, closes the screen and consumes the key; otherwise
	     // the default handling runs.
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


     public void onBrush(View v)
     {
         // Shows the brush-size menu anchored to the tapped view.
         quickAction.show(v);
       }

    
     public void onEffect()
     {
      
       Runnable run=new Runnable() {
         
        public void run() {
          try {
            // The original is kept in bmp before startBmp is overwritten, so the view ends up with
            // the blurred copy as its start bitmap and the original as its displayed image.
            bmp=startBmp;
            startBmp=Blur.fastblur(TouchBlur.this, startBmp, 24);
            handler.post(new Runnable()
            {
                public void run() 
                {
                    pd.cancel();
                    view.setStartBitmap(startBmp); 
                    view.setImageBitmap(bmp);
                    view.invalidate();
                }
            });
            
          }catch (Exception e) {
            // On failure the dialog is cancelled and the screen closes, both posted to the UI
            // thread.
            Log.v(TAG, "Error Creating Blur version.",e);
            handler.post(new Runnable()
            {
                public void run()
                {
                    pd.cancel();
                    Toast.makeText(TouchBlur.this, "Error Creating Blur version.", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
          }

        }
      };
      new Thread(run).start();
     }
     
     public void modeChange(View v)
     {
         // Each tap flips isZoomLocked and the mode icon; the image matrix read before the icon
         // swap is set back unchanged after it.
         if(view.isZoomLocked)
         {
             view.isZoomLocked=false;
             Matrix savedMatrix = view.getImageMatrix();
             mImgviewMode.setImageResource(R.drawable.zoommode);
             view.setImageMatrix(savedMatrix);
             
         }
         else
         {
             Matrix savedMatrix = view.getImageMatrix();
             mImgviewMode.setImageResource(R.drawable.blurmode);
             view.setImageMatrix(savedMatrix);
             view.isZoomLocked=true;
          
         }
     }
     private static final int ID_THIN= 1;
     private static final int ID_MED= 2;
     private static final int ID_THICK= 3;
     /**
      * The ids double as brush multipliers, which is why they run 1, 2, 3 and then 5.
      */
     private static final int ID_XTHICK= 5;
     public void onSave(View v)
     {
         try 
         {
             // Shown here on the UI thread and dismissed from the worker once saving ends, on
             // success and on FileNotFoundException alike.
             final ProgressDialog dialog=ProgressDialog.show(this, "", "Saving. Please wait...", true);
             dialog.show();
              new Thread(new Runnable()
              {
                  public void run() 
                  {
                      try 
                      {
                         // Only FileNotFoundException is caught in this thread; the ad and the
                         // success toast are posted with runOnUiThread because this code runs on
                         // the worker thread.
                         saveFile();
                         dialog.dismiss();
                         TouchBlur.this.runOnUiThread(new Runnable() 
                          {
                             
                             @Override
                             public void run() 
                             {
                                 if (AdMobManager.isReady(getApplication())) {
                                   AdMobManager.show();
                                 }
                                 Toast.makeText(TouchBlur.this, "Blurred Photo Saved. You can view the photo anytime from \"Your Blurred Photos\" and shared.", Toast.LENGTH_LONG).show();
                             }
                         });
                        
                      } catch (FileNotFoundException e) 
                      {
                          Log.v(TAG,"Error",e);
                          dialog.dismiss();
                          TouchBlur.this.runOnUiThread(new Runnable()
                          {
                              public void run()
                              {
                                  Toast.makeText(TouchBlur.this, "Error Saving Photo.", Toast.LENGTH_LONG).show();
                              }
                          });
                      }
                  }
                  
              }).start();
            
            
            
            
             
            
         } 
         catch (Exception e) 
         {
             // Covers only showing the dialog and starting the thread; failures inside the save
             // thread are handled there.
             Log.v(TAG,"Error",e);
         }
     }
     
     private File saveFile() throws FileNotFoundException
     {
        // Once set it stays set, so a second save from the same screen overwrites the first file
        // instead of adding another.
        if(previousPath==null) 
            previousPath=Environment.getExternalStorageDirectory().toString()+getString(R.string.image_path)+getCurrentImageName();
           File f=new File(previousPath);
           // The mkdirs result is not checked; a folder that could not be made shows up as
           // FileNotFoundException from the stream below.
           f.getParentFile().mkdirs();
           FileOutputStream out = new FileOutputStream(new File(previousPath));
           final Bitmap resultBitmap =view.getResultBitmap();
           try {
               // JPEG at quality 90; the stream is closed in finally even if compress throws.
               resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
           } finally {
               try {
                   out.close();
               } catch (IOException e) {
                   Log.v(TAG,"Error",e);
               }
           }
            return f;
     }
     
     public static String getCurrentImageName()
     {
         DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
         
         // A 14-digit timestamp plus .jpg, to the second, so two new saves in the same second get
         // the same name.
         return fmt.format(new Date())+".jpg";
     }
 
    
}
