/*
 * Backs a voucher list: each row shows the voucher name, its expiry after a localized label, and
 * an image loaded through ImageLoaderManager. Rows are recycled, so processObject resets the image
 * to a placeholder and tags it with the voucher id before starting the load. The callbacks drop
 * any result whose id no longer matches the row's tag. Loaded files are scaled to the
 * placeholder's height before display.
 */
package com.rennobex.mc.vouchers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.mc.McApplication;
import com.rennobex.mc.R;
import com.rennobex.mc.entities.Vouchers;
import com.rennobex.mc.service.ImageLoaderManager;
import com.rennobex.mc.utils.ImageFile;
import com.rennobex.mc.view.McProgressBar;

import java.io.InputStream;
import java.net.URL;

public class VouchersAdapter extends BaseAdapter{
    private Context context;
    private Vouchers[] objects;
    private LayoutInflater lInflater;
    /**
     * All rows share this one LoaderManager. Each load uses the voucher id as its loader id, so
     * different vouchers do not share a loader.
     */
    private LoaderManager loaderManager;

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		McProgressBar progressBar;

	     public DownloadImageTask (ImageView bmImage, McProgressBar progressBar) {
	         
	    	 this.bmImage = bmImage;
	    	 this.progressBar = progressBar;
	     }

	     protected Bitmap doInBackground(String... urls) {
	         String urldisplay = urls[0];
	         Bitmap mIcon11 = null;
	         try {
	             InputStream in = new URL(urldisplay).openStream();
	             mIcon11 = BitmapFactory.decodeStream(in);
	         } catch (Exception e) {
	             e.printStackTrace();
	         }
	         return mIcon11;
	     }
	     
	     protected void onPostExecute(Bitmap result) {
	    	 if(result != null){
	    		 Drawable drw = bmImage.getDrawable();
	    		 int imgH = drw.getIntrinsicHeight();
			     int bmH = result.getHeight();
			     float scale = ((float) bmH ) / imgH; 
			     int newH = (int) (result.getHeight() / scale);
			     int newW = (int) (result.getWidth() / scale);
		    	    
			     Bitmap bitmap = Bitmap.createScaledBitmap(result, newW, newH, true);
			   	 result.recycle();
			   	 progressBar.setVisibility(View.GONE);
		        bmImage.setImageBitmap(bitmap);
	    	 }
	     }
	}
    
    public VouchersAdapter(Context context, Vouchers[] items, LoaderManager loaderManager) {
        this.context = context;
        objects = items;
        this.loaderManager = loaderManager;
        lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objects.length;
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects[position];
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // Row ids are list positions, not voucher ids.
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.voucher_list_item, parent, false);
        }
        
        TextView text1 = (TextView)view.findViewById(R.id.text1);
        text1.setText(objects[position].getName());
        text1.setTypeface(McApplication.fontMedium);
        
        TextView text2 = (TextView)view.findViewById(R.id.text2);
        // The label and the expiry value are joined by a single space.
        text2.setText(context.getString(R.string.valid_period) + " " + objects[position].getExpires());
        text2.setTypeface(McApplication.fontLight);
        
        ImageView img = (ImageView)view.findViewById(R.id.image);
        McProgressBar progressBar = (McProgressBar)view.findViewById(R.id.progressBarItem1);
        
        // The voucher id must be a decimal integer string, because it becomes both the loader id
        // and the row tag; Integer.parseInt throws NumberFormatException otherwise.
        processObject(img, objects[position].getImageUrl(),Integer.parseInt(objects[position].getVoucherId()), progressBar);

        return view;
    }
    
    private void processObject(final ImageView img, final String url, final int voucherId , final McProgressBar progress) {
    	
    	// Image and spinner are shown before loading because a recycled row may have hidden them.
    	// The placeholder replaces the previous voucher's image, and the tag names the load whose
    	// result the row still waits for.
    	img.setVisibility(View.VISIBLE);
 	   	progress.setVisibility(View.VISIBLE);
 	   	img.setImageResource(R.drawable.img_voucher_form);
 	   	img.setTag(voucherId);

 	   	ImageLoaderManager.loadImage(context, url, loaderManager, voucherId, new ImageFile.OnImageLoad(){

		     @Override
		     public void onImageCorrectlyLoad(String path) {
		     	// The tag holds a boxed Integer, so equals compares values. A row that has since
		     	// been bound to another voucher keeps its newer image and spinner.
		     	if (!img.getTag().equals(voucherId)) return;
		     	setImage(img, path);
		     	progress.setVisibility(View.INVISIBLE);
		     }

		     @Override
		     public void onImageError(){
		     	// The same guard applies to errors, so a stale failure cannot overwrite another
		     	// voucher's image.
		     	if (!img.getTag().equals(voucherId)) return;

		    	 img.setImageResource(R.drawable.img_no_img);
		     	progress.setVisibility(View.INVISIBLE);
		     }
        	   
		 });

    }
    
    // Scales the loaded bitmap to the height of the placeholder drawable
    private void setImage(ImageView img, String path){
	   
	   Bitmap sourceBitmap = BitmapFactory.decodeFile(path);
		if (sourceBitmap != null) {
			Drawable drw = img.getDrawable();
    		int imgH = drw.getIntrinsicHeight();
		    int bmH = sourceBitmap.getHeight();
		    // Example: a bitmap 400 wide and 300 high with a placeholder 100 high gives a scale of
		    // 3.0, so the result is 133 by 100. The width keeps the bitmap's aspect ratio,
		    // truncated to an int.
		    float scale = ((float) bmH ) / imgH; 
		    int newH = (int) (sourceBitmap.getHeight() / scale);
		    int newW = (int) (sourceBitmap.getWidth() / scale);
		    Bitmap bitmap = Bitmap.createScaledBitmap(sourceBitmap, newW, newH, true);
		   	// The source is recycled once the scaled copy exists; only the copy goes to the view.
		   	sourceBitmap.recycle();
			img.setImageBitmap(bitmap);
		}else{
			// A file that cannot be decoded leaves the placeholder in place, and the caller still
			// hides the spinner.
			img.setImageResource(R.drawable.img_voucher_form);   
		}
   }
}
