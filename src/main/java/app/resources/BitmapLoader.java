/*
 * Decodes an image file into a Bitmap sized for the current display. It first calls
 * BitmapSaver.decodeSampledBitmap with half the screen width and height. If that throws, it falls
 * back to a plain BitmapFactory decode whose sample size is picked from the image bounds and
 * AppConfig.screenDensity.
 */
package app.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import com.base.common.image.AppConfig;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaver;

/**
 * Helper class for loading Bitmap
 */

public final class BitmapLoader {

  public BitmapLoader() {
  }

 public static Bitmap decodeScaled(Context context, String path) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    int w=metrics.widthPixels;
    int h=metrics.heightPixels;
    Bitmap bmp = null;
    BitmapFactory.Options decodeOptions;
    int target_height;
    int target_width;
    try {
      bmp = BitmapSaver.decodeSampledBitmap(path, w/2, h/2);
    } catch (Exception e) {
      e.printStackTrace();
      // The first fallback pass reads only the image bounds into outWidth and outHeight.
      // inJustDecodeBounds is cleared again before the real decode.
      decodeOptions = new BitmapFactory.Options();
      decodeOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
      decodeOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path,decodeOptions);
      target_width = decodeOptions.outWidth;
      target_height = decodeOptions.outHeight;
      // The checks run in order, and later matches overwrite earlier ones. For example, below
      // density 480 a 2000x3000 image sets 2, then 4, and stays at 4. A width of exactly 720 with
      // a height of 1000 matches no branch and keeps the Options default.
      if (AppConfig.screenDensity<480){
        if(target_width<720&&target_height < 1080){

          decodeOptions.inSampleSize = 1;

        }
        if(target_width > 720 | target_height > 1080){

          decodeOptions.inSampleSize = 2;

        }
        if(target_width > 1500 | target_height > 2000){

          decodeOptions.inSampleSize = 4;

        }
        if(target_width > 3000 | target_height > 4000){

          decodeOptions.inSampleSize = 6;
        }
      }else{
        if(target_width<1280&&target_height < 1500){

          decodeOptions.inSampleSize = 1;

        }
        if(target_width > 1280 | target_height > 2000){

          decodeOptions.inSampleSize = 2;

        }
        if(target_width > 3000 | target_height > 4000){

          decodeOptions.inSampleSize = 4;
        }
      }

      decodeOptions.inJustDecodeBounds = false;
      // Returns whatever the decode yields, which is null if the file cannot be decoded.
      bmp = BitmapFactory.decodeFile(path, decodeOptions);
    }
    return bmp;
  }

}
