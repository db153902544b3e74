/*
 * Image helpers that fit sizes to the screen, decode files at reduced size, register files in the
 * media store, save bitmaps (optionally filtered) as JPEG and shrink a file below a byte limit for
 * upload. The static block reads the default display's metrics once, at class load, and
 * computeFitSize works from that cached copy. density stays zero until initDensity runs. Several
 * methods recycle the bitmap they were given, so callers must treat a passed-in bitmap as handed
 * over.
 */
package com.brinotro.xdd.yuan.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.ImageCache;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.ui.filter.ImageFilter;
import com.brinotro.xdd.yuan.ui.filter.PixelBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageUtils {
    public static int density;

    /**
     * Returned as-is by getDisplayMetrics, so a caller that changes it also changes what
     * computeFitSize sees.
     */
    private static DisplayMetrics displayMetrics = new DisplayMetrics();
    private final static Uri externalImageUri;

    static {
    	   // Runs at class load, so XddApp.appContext must already be set before any member of
    	   // this class is first used.
    	   WindowManager wm = (WindowManager) XddApp.appContext.getSystemService(Context.WINDOW_SERVICE);
    	   wm.getDefaultDisplay().getMetrics(displayMetrics);
    	   externalImageUri = Media.EXTERNAL_CONTENT_URI;
    }

    public static void initDensity() {
		density = DisplayUtil.getDensity(XddApp.appContext);
	}

    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }
    
    /**
     * 计算合适的图片高/宽
     * 
     * @param inwidth
     *            实际图片宽
     * @param inheight
     *            实际图片高
     * @param outsize
     *            返回合适的图片高/宽
     */
    public static void computeFitSize(int inwidth, int inheight, int[] outsize) {
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        // An image exactly the screen's size is kept as is; every other size is fitted so one side
        // matches the screen.
        if (inwidth == screenWidth && inheight == screenHeight) {
            outsize[0] = inwidth;
            outsize[1] = inheight;
        } else {
            float ratioOfHeight = ((float) screenHeight) / inheight;
            float ratioOfWidth = ((float) screenWidth) / inwidth;
            float scaleRatio;

            // If either side would grow, the smaller ratio is used; if both shrink, the larger one
            // is. Example on a 1080x1920 screen: a 540x1920 image gives width ratio 2.0 and height
            // ratio 1.0, so min picks 1.0 and the result is 540x1920.
            if ((ratioOfHeight > 1.0f) || (ratioOfWidth > 1.0f)) {
                scaleRatio = Math.min(ratioOfHeight, ratioOfWidth);
            } else {
                scaleRatio = Math.max(ratioOfHeight, ratioOfWidth);
            }

            // Float equality decides which side is pinned to the screen; when both ratios are
            // equal, width wins. A 2160x3840 image gives 0.5 and 0.5, so the result is 1080 by
            // 1080*3840/2160 = 1920.
            if (scaleRatio == ratioOfWidth) {
                outsize[0] = screenWidth;
                // Integer division truncates, so the derived side can be one pixel short.
                outsize[1] = (outsize[0] * inheight) / inwidth;
            } else {
                outsize[1] = screenHeight;
                outsize[0] = (outsize[1] * inwidth) / inheight;
            }
        }
    }

    public static BitmapDrawable scaleBitmap(Bitmap bitmap, int width, int height) {
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        
        Matrix matrix = new Matrix();
        // Separate x and y factors stretch the bitmap to exactly width by height, so the aspect
        // ratio may change.
        matrix.postScale(((float) width) / oldWidth, ((float) height) / oldHeight);

        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
        // createBitmap may hand back the source object itself, and recycling it then would destroy
        // the result.
        if (newBitmap != bitmap) {
            bitmap.recycle();
        } else {
            Logger.printDebug("Same bitmap object, should not recycle");
        }

        return new BitmapDrawable(newBitmap);
    }

    public static Bitmap loadScaledBitmap(String imageFilePath, int maxWidthHeight, int type) {
        if (imageFilePath != null && imageFilePath.length() > 0) {
            FileInputStream in = null;
            try {
                Bitmap bitmap;

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass only reads the dimensions into opts. The stream is then closed
                // and reopened because decoding consumed it.
                opts.inJustDecodeBounds = true;
                in = new FileInputStream(imageFilePath);
                BitmapFactory.decodeStream(in, null, opts);
                StreamUtil.closeQuietly(in);
                // Subsampling applies only when both sides are at least maxWidthHeight. Example:
                // 4000x3000 with limit 1000 gives ratios 4 and 3, so fit-inside requests 4 and any
                // other mode requests 3.
                if (maxWidthHeight <= opts.outWidth && maxWidthHeight <= opts.outHeight) {
                    int ratioW = (int) Math.ceil(((float) opts.outWidth) / maxWidthHeight);
                    int ratioH = (int) Math.ceil(((float) opts.outHeight) / maxWidthHeight);
                    
                    if (ratioW > 1 || ratioH > 1) {
                        // Any type other than MODE_FIT_INSIDE is handled as fit-outside.
                        if (type == ScaleMode.MODE_FIT_INSIDE) {
                            opts.inSampleSize = Math.max(ratioW, ratioH);
                        } else {
                            opts.inSampleSize = Math.min(ratioW, ratioH);
                        }
                    }
                    
                    opts.inJustDecodeBounds = false;
                    in = new FileInputStream(imageFilePath);
                    bitmap = BitmapFactory.decodeStream(in, null, opts);
                } else {
                    in = new FileInputStream(imageFilePath);
                    bitmap = BitmapFactory.decodeStream(in);
                }
                StreamUtil.closeQuietly(in);
                
                // The exact scale comes after subsampling. Fit-inside brings the longer side to
                // maxWidthHeight and fit-outside the shorter one. For example, a decoded 2000x1500
                // with limit 1000 scales fit-outside by max(0.5, 0.667) to about 1333x1000.
                try {
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();

					float scale = 1.0f;
					if (type == ScaleMode.MODE_FIT_INSIDE) {
						scale = Math.min(((float) maxWidthHeight) / width,
								((float) maxWidthHeight) / height);
					} else {
						scale = Math.max(((float) maxWidthHeight) / width,
								((float) maxWidthHeight) / height);
					}

					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);

					Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							width, height, matrix, true);

					if (newBitmap != bitmap) {
						bitmap.recycle();
					} else {
						Logger.printDebug("Same bitmap object, should not recycle");
					}

					return newBitmap;
				} catch (Exception e) {
					// The outer catch below takes this exception too, so a failed decode or resize
					// ends with the stack trace printed and null returned.
					throw new AppException(40000, e);
				}
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                StreamUtil.closeQuietly(in);
            }
        }
        // Also reached for a null or empty path.
        return null;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        final double width = options.outWidth;
        final double height = options.outHeight;

        // Images more than three times as tall as wide always get a sample size of 2.
        if (height / width > 3) {
            return 2;
        } else {
            // reqHeight is used as a pixel-count target. For 4000x3000 with reqHeight 1,000,000
            // this is ceil(sqrt(12)) = 4. With reqHeight -1 it is 1.
            int newHeight = reqHeight == -1 ? 1 : (int) Math.ceil(Math.sqrt(width * height / reqHeight));
            // Without a requested width, 128 keeps the pixel-count factor unless it exceeds 128.
            int newWidth = 128;
            if (reqWidth != -1) {
                newWidth = (int) Math.max(Math.floor(width / reqWidth), Math.floor(height
                        / reqWidth));
            }
            // The width-based factor replaces the pixel-count factor only when it is at least as
            // large and a width was given. For 4000x3000 with reqWidth 1000, it is max(4, 3) = 4.
            // With both arguments -1, the result is 1.
            if (newWidth >= newHeight) {
                if (reqHeight == -1 && reqWidth == -1) {// 目的是为了适应匹配图片尺寸的最小size
                    newHeight = 1;
                } else if (reqWidth != -1) {
                    newHeight = newWidth;
                }
            }
            int inSampleSize = newHeight;

            // Factors up to 8 round up to a power of two, so 5 becomes 8. Larger ones round up to
            // a multiple of 8, so 10 becomes (10+7)/8*8 = 16.
            if (inSampleSize <= 8) {
                int pow2 = 1;
                while (pow2 < inSampleSize) {
                    pow2 = pow2 << 1;
                }
                inSampleSize = pow2;
            } else {
                inSampleSize = (inSampleSize + 7) / 8 * 8;
            }
            return inSampleSize;
        }
    }

    /**
     * 把图片文件登记到系统相册
     */

    public static void insertImageToGallery(String fname) {
        if (fname != null) {
            ContentResolver cr = XddApp.appContext.getContentResolver();

            ContentValues cv = new ContentValues(4);
            long now = System.currentTimeMillis();
            // The title is the current time in milliseconds, and the MIME type is always JPEG
            // whatever the file holds.
            cv.put(Media.TITLE, now);
            cv.put(Media.DATE_TAKEN, now);
            cv.put(Media.MIME_TYPE, "image/jpeg");
            cv.put(Media.DATA, fname);
            cr.insert(externalImageUri, cv);
        }
    }
    
    public static String saveBitmapToFile(Bitmap oriBmp, ImageFilter filter, String fname) throws Throwable {
    	Bitmap bmp = oriBmp;
    	// The filter works on a PixelBuffer that wraps the original, and the bitmap read back from
    	// the buffer is what gets written.
    	if (filter != null) {
			PixelBuffer buf = null;
    		try {
    			buf = new PixelBuffer(oriBmp);
    			filter.applyFilter(buf);
    			Bitmap filteredBmp = buf.getBitmap();
    			bmp = filteredBmp;
    		} catch (Throwable e) {
    			throw e;
    		}
    	}
    	
    	FileOutputStream out = null;
        File file = new File(fname);
        try {
            out = FileUtil.openOutput(file);
            // Always JPEG at quality 75, whatever extension fname has.
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, out);

            return file.getAbsolutePath();
        } catch (Throwable e) {
            throw e;
        } finally {
        	// Runs after the path is computed for return. With no filter, bmp is the caller's
        	// oriBmp, so the caller's bitmap is recycled here and must not be used afterward.
        	if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}

            StreamUtil.closeQuietly(out);
        }
    }
    
    /**
     * 反复降采样并重新压缩图片，直到文件小于指定大小（最多100次）
     * 
     * @param fname 原图路径
     * @param maxFileSize 目标文件大小上限
     * @return 结果图片的路径和宽高，原图不存在或写文件失败时为null
     */
    public static ImageInfo2 compressImageForUpload(String fname, long maxFileSize) {
    	String filePath = fname;
    	List<String> filePathList = new ArrayList<String>();
    	
    	File file = new File(filePath);
    	if (!file.exists()) {
    		return null;
    	}
    	
    	// Only the dimensions are decoded here; a file the decoder cannot read raises AppException
    	// 40001 instead of returning null.
    	BitmapFactory.Options options = BitmapUtil.decodeBounds(filePath);
    	if (options == null) {
    		throw new AppException(40001, filePath);
    	}
    	
    	long fileSize = file.length();
    	
    	// A file already under the limit skips the loop, and its own path and size are returned.
    	if (fileSize >= maxFileSize) {
    		int currentSize = 0;
    		
    		options.inJustDecodeBounds = false;
    		while (fileSize >= maxFileSize) {
    			// remember intermediate files for removal
    			if (currentSize != 0) {// first time does not remove ori file
    				filePathList.add(filePath);
    			}
    			
    			Bitmap bitmap = BitmapUtil.decodeSampledFile(filePath, 4096, 4096, options);
    			if (bitmap == null) {
    				throw new AppException(40001, filePath);
    			}
    			
    			// create new file
    			File fileNew = new File(ImageCache.getTempDir(),
    					System.currentTimeMillis() + "_temp_file_" + currentSize + "_upload" + ".png");
    			FileOutputStream fos = null;
				try {
					fos = FileUtil.openOutput(fileNew);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
					filePath = fileNew.getAbsolutePath();
					fileSize = fileNew.length();
					
					// Only a sample size of 1 is doubled, so this code raises it once, to 2. Later
					// rounds re-decode the previous round's output rather than the original.
					if (options.inSampleSize == 1) {// downsample from the second round on
						options.inSampleSize *= 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					StreamUtil.closeQuietly(fos);// close
					
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				
				// The check follows the increment, so the loop stops after 101 rounds even if the
				// file is still too large.
				currentSize++;
				
				if (currentSize > 100) {// no more than 100 rounds
					break;
				}
			}
    		
    		// Every intermediate output except the last is deleted; the caller's original was
    		// never added to the list.
    		if (filePathList.size() > 0) {
    			for (String pic : filePathList) {
    				FileUtil.deleteFile(pic);
    			}
    		}
    	}
    	
		// Fresh options are needed because the loop's options have inJustDecodeBounds off and a
		// changed sample size.
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		return new ImageInfo2(filePath, options.outWidth, options.outHeight);
    }

    /**
     * Result of compressImageForUpload: url holds a local file path, not a web address.
     */
    public static final class ImageInfo2 {
    	public String url;
    	public int picWidth;
    	public int picHeight;
    	
    	public ImageInfo2(String url, int picWidth, int picHeight) {
    		this.url = url;
    		this.picWidth = picWidth;
    		this.picHeight = picHeight;
    	}
    	
    	public final JSONObject toJson() {
    		JSONObject json = new JSONObject();
    		try {
				json.put("url", url);
				json.put("picWidth", picWidth);
				json.put("picHeight", picHeight);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return json;
    	}
    }
    
    public static final class ScaleMode {
        public static final int MODE_FIT_INSIDE = 1;
        /**
         * Shifting 1 left gives 2.
         */
        public static final int MODE_FIT_OUTSIDE = MODE_FIT_INSIDE << 1;

        private static final int[] MODES = {
                             MODE_FIT_INSIDE, MODE_FIT_OUTSIDE
                     };

        protected ScaleMode() {}
    }
}
