package com.rennobex.mc.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.rennobex.mc.view.McProgressBar;

/**
 * Loads a picture from an HTTP result into an ImageView
 */
public class PictureLoader implements HttpResultListener {

	private McProgressBar progress = null;
    private ImageView imageView;
    private int defResource;
    private Context context;
    private int widthImg = -1;
    private int heightImg = -1;
    private boolean isRaw = false;
    
    /**
     * The sized constructors leave isRaw false, so processingData scales the decoded image to
     * width x height.
     */
    public PictureLoader (Context context, ImageView iv, int width, int height, int defaultResource) {
        this.context = context;
        defResource = defaultResource;
        this.imageView = iv;
        isRaw = false;
        widthImg = width;
        heightImg = height;
        progress = null;
    }
    
    public PictureLoader (Context context, ImageView iv, int width, int height, int defaultResource, McProgressBar progressBar) {
        this.context = context;
        defResource = defaultResource;
        this.imageView = iv;
        isRaw = false;
        widthImg = width;
        heightImg = height;
        progress = progressBar;
    }

    /**
     * With getRAW false and no fixed size, the image is scaled to the height of the ImageView's
     * current drawable.
     */
    public PictureLoader(Context context, ImageView iv, int defaultResource, McProgressBar progressBar, boolean getRAW) {
        this.context = context;
        defResource = defaultResource;
        this.imageView = iv;
        isRaw = getRAW;
        progress = progressBar;
        widthImg = -1;
        heightImg = -1;
    }

    public PictureLoader(Context context, ImageView iv, int defaultResource, boolean getRAW) {
        this.context = context;
        defResource = defaultResource;
        this.imageView = iv;
        isRaw = getRAW;
        progress = null;
        widthImg = -1;
        heightImg = -1;
    }
    
	public McProgressBar getProgressBar(){
    	return progress;
    }
    public void onRequestComplete(HttpResult result) {
        Bitmap bm = null;
        // On error, null is passed on so the default resource is shown.
        if (!result.hasErrors()) {
            bm = processingData(result.getBuffer());
        }
        insertBitmap(bm);
        
	}
    public void onResult(byte[] data) {
        Bitmap bm = processingData(data);
        insertBitmap(bm);
    }

    private Bitmap processingData(byte[] data) {
        Bitmap bitmap = null;
        if (data != null) {
            // decodeByteArray returns null for data it cannot decode.
            Bitmap sourceBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (isRaw || sourceBitmap == null) {
                //set original image (null when the data is no image, so the default is shown)
                bitmap = sourceBitmap;
            }
            else {
                //change original image by special size
                if (widthImg > 0 && heightImg > 0)
                    bitmap = Bitmap.createScaledBitmap(sourceBitmap, widthImg, heightImg, true);
                else if (this.imageView != null) {
                    
                    // Scales to the drawable's intrinsic height and keeps the aspect ratio.
                    // Example: a 400x200 source and a drawable 100 high give scale 2.0 and a
                    // 200x100 bitmap.
                    // With no drawable yet the source keeps its own size.
                    Drawable drw = this.imageView.getDrawable();
                    int imgH = drw != null ? drw.getIntrinsicHeight() : sourceBitmap.getHeight();
                    int bmH = sourceBitmap.getHeight();
                    float scale = (float)bmH / imgH;
                    int newH = (int)(sourceBitmap.getHeight() / scale);
                    int newW = (int)(sourceBitmap.getWidth() / scale);
                    bitmap = Bitmap.createScaledBitmap(sourceBitmap, newW, newH, true);
                    
                }
                else bitmap = null;
                // Frees the decoded source once the scaled copy exists. In raw mode, or when the
                // scaler hands back the source itself (same size), the source is kept.
                if (bitmap != sourceBitmap)
                    sourceBitmap.recycle();
            }
        }
        return bitmap;
    }
        
    private void insertBitmap(Bitmap bm) {
        if (bm != null && this.imageView != null) {
            this.imageView.setImageBitmap(bm);
        } else if (this.imageView != null && this.context != null && defResource > 0) {
            this.imageView.setImageDrawable(this.context.getResources().getDrawable(defResource));
        }
        // The progress bar is hidden on every outcome.
        if (progress != null)
        	progress.setVisibility(View.INVISIBLE);

    }
}
