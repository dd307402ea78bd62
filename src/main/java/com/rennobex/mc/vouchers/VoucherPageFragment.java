/*
 * Displays one voucher as a pager page: its name in the medium font and its image, loaded through
 * ImageLoaderManager while a progress spinner shows. setItem must run before the view is created;
 * with no item, the layout is returned empty. The loader callback either decodes the file at the
 * given path into the image view or shows a no-image drawable, and in both cases it hides the
 * spinner.
 */
package com.rennobex.mc.vouchers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.mc.R;
import com.rennobex.mc.entities.Vouchers;
import com.rennobex.mc.service.ImageLoaderManager;
import com.rennobex.mc.utils.ImageFile;
import com.rennobex.mc.view.McProgressBar;

public class VoucherPageFragment extends Fragment{
	public static final String PAGE_NUM = "PAGE_NUM";
	/**
	 * A fixed loader id is enough because each fragment passes its own LoaderManager.
	 */
	private static final int IMAGE_LOADER = 1;
    private Vouchers object = null;
	private ImageView img;
	private McProgressBar progress;
	

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    	
		   View view = inflater.inflate(R.layout.voucher_page_fragment, container,false);
		   if(object != null){
		   Typeface fontMed  = Typeface.createFromAsset(getActivity().getAssets(),"fonts/DINMedium.ttf");
		   TextView title = (TextView)view.findViewById(R.id.title);
		   title.setText(object.getName());
		   title.setTypeface(fontMed);
		   img = (ImageView)view.findViewById(R.id.image);
		   progress = (McProgressBar)view.findViewById(R.id.progressBarItem1);
		   progress.setVisibility(View.VISIBLE);
		   
	       ImageLoaderManager.loadImage(getActivity(), object.getImageUrl(), getLoaderManager(), IMAGE_LOADER, new ImageFile.OnImageLoad(){
			     
			     @Override
			     public void onImageCorrectlyLoad(String path) {
			     	// The callback writes to the img and progress fields, which hold the views
			     	// from the latest onCreateView.
			     	setImage(img, path);
			     	progress.setVisibility(View.INVISIBLE);	   
			     }
	
			     @Override
			     public void onImageError(){
	
			     	img.setImageResource(R.drawable.img_no_img);
			     	progress.setVisibility(View.INVISIBLE);
			     }
	        	   
			 });
	       
		   }
	   return view;
	   
    }
    
    public void setItem(Vouchers item){
    	this.object = item;
    }
    
    /**
     * A file that cannot be decoded gets the same no-image drawable as a load error.
     */
    private void setImage(ImageView img, String path){
	   
	   Bitmap sourceBitmap = BitmapFactory.decodeFile(path);
		if (sourceBitmap != null) {
			img.setImageBitmap(sourceBitmap);
		}else{
			img.setImageResource(R.drawable.img_no_img);   
		}
   }
	
}
