/*
 * Shrinks a local image below a size limit when it is constructed, then uploads it by POST as a
 * new cover or icon, or as a replacement for oldUrl. Compression runs inside the constructor, and
 * target is assigned before it because the limit depends on target. execute refuses a null path
 * and then sends the request. handleJson then records the returned url, through ProfileStore when
 * adding or through UserDao when replacing. tempFiles holds each path that was re-encoded, and
 * both the failure path in execute and the success path in handleJson delete files named in it.
 */
package com.brinotro.xdd.yuan.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.cache.ImageCache;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.util.FileUtil;
import com.brinotro.xdd.yuan.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 上传封面或头像
 */
public final class ImageUploadRequest extends JsonEntityHandler {
	private static final long MAX_COVER_SIZE = 2097152;  // 封面图片限定大小2M
	private static final long MAX_ICON_SIZE	= 262144;   //头像限定大小256K
	private String imagePath;
	
	/**
	 * 1-替换，2-新增
	 */
	private int mode;
	private int target;  //0-封面，1-头像
	private String oldUrl;
	private String uploadedUrl;
	/**
	 * When compression ran, index 0 is the caller's path and later entries are intermediate
	 * outputs; the final output is not listed but held in imagePath. The list stays empty when the
	 * original was already under the limit.
	 */
	private List<String> tempFiles = new ArrayList<String>();

    public ImageUploadRequest(int target, String oldUrl,String path) {
        this.target = target;
        if(oldUrl==null)
        {
            // A null oldUrl means adding; any non-null value, even an empty one, means replacing,
            // though buildBody then omits xrep.
            mode = 2;
        }else
        {
            this.oldUrl = oldUrl;
            mode = 1;
        }
        method = ApiRequest.HttpMethod.POST;
        imagePath = compressToLimit(path);
    }
    
    /**
     * 添加头像或者添加封面需要调用的构造方法
     * @param target 0 是添加封面，1是添加头像
     * @param path 图片路径
     */
    public ImageUploadRequest(int target, String path) {
    	this.target = target;
        method = ApiRequest.HttpMethod.POST;
        mode = 2; //仅仅上传图片表示添加头像或者添加封面
        imagePath = compressToLimit(path);
    }


    @Override
    protected final String getUrl() {
    	String address = XddApp.apiBaseUrl + "s/change/";
		if (target == 0) {
			address += "cover";
		}
		else {
			address += "icon";
		}
        return address;
    }

    @Override
    protected final void buildBody(Map<String, Object> body) {
    	if (mode == 1) {
    		if (oldUrl != null && oldUrl.length()>0) {
    			body.put("xrep", oldUrl);
    		}
    	}
    	if (imagePath != null && imagePath.length() > 0) {
    		body.put("pic", imagePath);
    	}
    }

	@Override
	public final void execute() throws Exception {
		// A null imagePath means compressToLimit failed (missing file, undecodable image or failed
		// write), so the request stops with code 40000 before any network call.
		if (imagePath==null || imagePath.length()<=0) {
			throw new AppException(40000);
		}
		try {
			checkCancelled();
			super.execute();
		} catch (Exception e) {
			deleteCompressedFiles(imagePath);
			throw e;
		}
	}

    // Deletes the files written by compressToLimit, never the caller's original at index 0.
    private void deleteCompressedFiles(String last) {
    	for (int i = 1; i < tempFiles.size(); i++) {
    		FileUtil.deleteFile(tempFiles.get(i));
    	}
    	// With an empty list, imagePath is still the caller's own file, so it is kept.
    	if (last != null && tempFiles.size() > 0) {
    		FileUtil.deleteFile(last);
    	}
    }

    @Override
    protected final void handleJson(JSONObject json) throws Exception {
    	JSONObject data = json.optJSONObject("data");
    	
    	String url = data.optString("url");
    	uploadedUrl = url;

    	if (mode==2)
    	{
    		// 添加
    		if (target == 0) {
    			ProfileStore.updateCover(uploadedUrl);
    		}
			else {
				ProfileStore.updateIcon(uploadedUrl);
			}
    	}
    	else {
    		// 修改
	    	boolean updated = false;
	    	if (target == 0) {
	    		// A false result, which is also what a target other than 0 or 1 gives, leads to
	    		// UserListRequest.preloadUsers being called with a set holding oldUrl and true.
	    		updated = UserDao.setCover(oldUrl, uploadedUrl);
	    	}
	    	else if (target == 1) {
	    		updated = UserDao.setIcon(oldUrl, uploadedUrl);
	    	}
	    	
		    if (updated == false) {
		    	Set<String> set = new HashSet<String>();
		    	set.add(oldUrl);
		    	UserListRequest.preloadUsers(set, true);
		    }
    	}
    	// Clean-up after success removes imagePath and every tempFiles entry, index 0 included, so
    	// the caller's source file is deleted whenever compression ran; with no compression,
    	// imagePath is the source file itself.
    	FileUtil.deleteFile(imagePath);
    	if (tempFiles.size() > 0) {
    		for (String tempPath : tempFiles) {
    			FileUtil.deleteFile(tempPath);
    		}
    	}
    }
    
    private String compressToLimit(String path) {
    	String filePath = path;
		long fileLimit = target == 0 ? MAX_COVER_SIZE : MAX_ICON_SIZE;
    	
    	File tempFile = new File(filePath);
		if (!tempFile.exists())
		{
			return null;
		}
		long size = tempFile.length();

		int idx = 0;

		// 反复压缩直到小于限定大小
		while (size >= fileLimit) {

			// Each pass records its input before re-encoding it; a file exactly at the limit is
			// still compressed, since the loop test is >=.
			tempFiles.add(filePath);

			// After the first pass, quality alone no longer shrinks the file, so halve the dimensions.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (idx > 0) {
				opts.inSampleSize = 2;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
			if (bitmap == null)
			{
				deleteCompressedFiles(null);
				return null;
			}
			else {
		        FileOutputStream os = null;
		        String cacheDir = ImageCache.getTempDir();
		    	String fileName = System.currentTimeMillis() + "temp_file" + idx + "upload.png";
		    	File tf = new File(cacheDir, fileName);

		        try {
		        	os = FileUtil.openOutput(tf);
		        	// Each pass re-encodes as JPEG at quality 50 into the temp directory. For
		        	// example, a 5 MB cover that drops to 3 MB in pass 0 is still at or above
		        	// 2097152 bytes, so pass 1 decodes it at half width and height.
		        	bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
			        filePath = tf.getAbsolutePath();
			        size = tf.length();
		        } catch (Exception e) {
		        	StreamUtil.closeQuietly(os);
		        	// A failed write deletes the intermediates and the partial output but not the
		        	// caller's file at index 0.
		        	deleteCompressedFiles(tf.getAbsolutePath());
		        	return null;
		        }
		        finally {
		        	if (!bitmap.isRecycled())
					{
		        		bitmap.recycle();
					}
		        	StreamUtil.closeQuietly(os);
				}
			}

			idx++;
		}
		
		return filePath;
	}
    
}
