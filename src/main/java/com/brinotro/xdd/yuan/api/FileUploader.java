/*
 * Uploads a local file to the file server in consecutive byte ranges, and resumes an interrupted
 * upload when it can. The constructor checks the file, may compress an image or read video
 * dimensions, and picks a part size from the network type. execute then runs InitUploadRequest
 * when an upload id is stored, counts the verified leading bytes, and loops PartUploadRequest from
 * that offset. The fields offset, rangeEnd, partSize, totalSize and buffer are shared state:
 * updateRange sets them before each part and the inner requests read them. The upload id is saved
 * per path so a later run can resume, and cleared once a reply carries an oid.
 */
package com.brinotro.xdd.yuan.api;

import android.content.SharedPreferences;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.ImageCache;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.net.HttpClientManager;
import com.brinotro.xdd.yuan.net.HttpRequester;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.util.FileUtil;
import com.brinotro.xdd.yuan.util.ImageUtils;
import com.brinotro.xdd.yuan.util.ImageUtils.ImageInfo2;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NetworkUtil;
import com.brinotro.xdd.yuan.util.StreamUtil;
import com.brinotro.xdd.yuan.util.VideoThumbs;
import com.brinotro.xdd.yuan.util.VideoThumbs.VideoSize;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUploader extends BackgroundTask {

    private final static String TAG = FileUploader.class.getSimpleName();
    /**
     * Maps a file path to its server upload id across app restarts; saveProgress and clearProgress
     * are the only writers.
     */
    private static final SharedPreferences prefs = XddApp.appContext
            .getSharedPreferences("file_upload_progress", 0);

    /**
     * One part the server already holds: its sequence number, MD5 hex string and byte length.
     */
    static final class PartInfo {

        public int partNum;
        public String md5;
        public int size;
    }

    private static final class UploadInfo {

        public String uploadId;
        public int defaultPartSize;
        public List<PartInfo> parts = new ArrayList<PartInfo>();
    }

    /**
     * Fetches the server's state for the stored uploadId; execute reads the parsed info through
     * countVerifiedBytes.
     */
    final class InitUploadRequest extends AuthorizedRequest {

        private UploadInfo info;

        public InitUploadRequest() {
            this.method = HttpMethod.GET;
        }

        @Override
        protected String getUrl() {
            return (getBaseUrl() + "s/file/upload/" + uploadId + "/" + XddApp
                    .getFileServerNamespace());
        }

        @Override
        protected void buildBody(Map<String, Object> requestData) {
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void handleJson(JSONObject json) throws Exception {
            UploadInfo u = new UploadInfo();
            JSONObject data = json.optJSONObject("data");
            u.uploadId = data.optString("upid");
            u.defaultPartSize = data.optInt("defaultPartSize");
            JSONArray parts = data.optJSONArray("parts");
            final int len = parts.length();
            for (int i = 0; i < len; i++) {
                JSONObject jp = parts.optJSONObject(i);
                PartInfo p = new PartInfo();
                p.partNum = jp.optInt("partNum");
                p.md5 = jp.optString("md5");
                p.size = jp.optInt("partSize", u.defaultPartSize);
                u.parts.add(p);
            }
            // Sorted by partNum because countVerifiedBytes reads the file from byte 0 in list
            // order, so the parts must line up with consecutive file ranges.
            Collections
                    .sort(u.parts,
                            new PartComparator(this));
            this.info = u;
        }
    }

    /**
     * Scales the current part's percentage into a share of the whole file. Example: offset 102400,
     * partSize 102400, actProgress 50 and totalSize 409600 give (102400 + 51200) * 100 / 409600 =
     * 37.
     */
    private final class UploadProgressListener implements
            ApiRequest.ProgressListener {

        @Override
        public void onProgress(int actProgress) {
            if (progressListener != null) {
                int totalProgress =
                        (int) (((offset + partSize * actProgress / 100) * 100)
                                / totalSize);
                Logger.printDebug("actProgress of this file: " + totalProgress);
                progressListener.onProgress(totalProgress);
            }
        }
    }

    private final class PartUploadRequest extends AuthorizedRequest {

        public boolean finished = false;// 当上传完所有文件时置为true

        /**
         * getTimeout returns twice the field, 120000, for part uploads.
         */
        private final class PartRetryPolicy extends HttpClientManager {

            private int timeout = 60000;

            public PartRetryPolicy() {
                refreshClient();
            }

            @Override
            protected int getTimeout() {
                return timeout * 2;
            }
        }

        public PartUploadRequest() {
            this.method = HttpMethod.POST;
            this.listener = new UploadProgressListener();
        }

        @Override
        protected String getUrl() {
            return (getBaseUrl() + String.format("s/file/%c/part/", uploadType) + XddApp
                    .getFileServerNamespace());
        }

        @Override
        protected HttpRequester createConnection() {
            return new HttpRequester(new PartRetryPolicy());
        }

        /**
         * Reads partSize bytes at offset into the shared buffer, which updateRange has sized to
         * the current part. It then sends them with a range value such as 204800-249999/250000 for
         * the last part of a 250000-byte file.
         */
        @Override
        protected void buildBody(Map<String, Object> requestData) {
            // 上传文件
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(filePath, "r");
                raf.seek(offset);
                raf.read(buffer, 0, partSize);
            } catch (FileNotFoundException e) {
                throw new AppException(40000, e);
            } catch (IOException e) {
                throw new AppException(40000, e);
            } finally {
                try {
                    if (raf != null) {
                        raf.close();
                    }
                } catch (IOException e) {
                }
            }

            requestData.put("file", buffer);
            String range =
                    String.format("%d-%d/%d", offset, rangeEnd, totalSize);
            requestData.put("range", range);
            Logger.printDebug("Range: " + range);
            // uploadId is null until a reply supplies one, so the first part of a new upload is
            // sent without it.
            if (uploadId != null) {
                requestData.put("upid", uploadId);
            }
            // Only the last part carries the whole file's MD5, plus width and height for types 105
            // and 118 or len for type 97.
            if (rangeEnd == totalSize - 1L) {
                // 发送md5
                requestData.put("md5", FileUtil.getFileMd5(filePath));
                if (uploadType == 105 || uploadType == 118) {
                    requestData.put("picWidth", width);
                    requestData.put("picHeight", height);
                } else if (uploadType == 97) {
                    requestData.put("len", fileLen);
                }
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void handleJson(JSONObject json) throws Exception {
            JSONObject data = json.optJSONObject("data");
            String id = data.optString("upid", null);
            if (uploadId == null && id != null) {
                uploadId = id;
            }
            // 上传完毕时data中返回oid
            String oid = data.optString("oid", null);
            if (oid != null) {
                uploadData = data;
                uploadData.put("type", String.valueOf((char) uploadType));
                if (uploadType == 97) {
                    uploadData.put("len", fileLen);
                } else if (uploadType == 105 || uploadType == 118) {
                    if (width > 0) {
                        uploadData.put("width", width);
                    }
                    if (height > 0) {
                        uploadData.put("height", height);
                    }
                }
                finished = true;
            }

            // Reports 100% for this part, which UploadProgressListener turns into the share of the
            // file sent so far.
            if (listener != null) {
                listener.onProgress(100);
            }
        }
    }

    private String uploadId;
    private String filePath;
    /**
     * Preference key; stays the caller's path even after compression changes filePath.
     */
    private String progressKey;
    /**
     * Set only for type 97, from the w argument, and sent as len.
     */
    private int fileLen;
    private int uploadType;
    private int width;
    private int height;
    private JSONObject uploadData;
    private int partSize;// 每次传输的大小
    private long totalSize;// 文件总大小
    private long rangeEnd;// 每次传输文件部分在文件中的结束位置
    private long offset;// 每次传输文件部分在文件中的开始位置(0-based inclusive)
    private byte[] buffer;// 传输的文件内容存储buffer，最后一片的partSize为总大小减去offset
    private ApiRequest.ProgressListener progressListener;

    /**
     * For types 105 and 118, non-negative w and h are used as given. Otherwise a 105 image is
     * compressed to fit maxSize (4 MB when maxSize ≤ 0) and filePath switches to the result. For
     * 118, files of maxSize or more are rejected and the video's dimensions are read. Type 97 gets
     * the same size limit.
     */
    public FileUploader(int type, String filePath, int w, int h, ApiRequest.ProgressListener progressListener, long maxSize)
            throws FileNotFoundException {
        this.uploadType = type;
        this.uploadId = prefs.getString(filePath, null);
        this.progressKey = filePath;
        this.filePath = filePath;

        final int oneM = 1024 * 1024;
        if (maxSize <= 0) {
            maxSize = 4 * oneM;
        }

        File f = new File(this.filePath);
        if (!f.exists()) {
            throw new FileNotFoundException(this.filePath);
        }

        if (105 == type || 118 == type) {
            if (w >= 0 && h >= 0) {
                this.width = w;
                this.height = h;
            } else if (105 == type) {
                ImageInfo2 imgInfo = ImageUtils.compressImageForUpload(filePath, maxSize);
                if (imgInfo == null) {
                    throw new FileNotFoundException(this.filePath);
                } else {
                    // When compression wrote a new file and the original is in the image cache
                    // temp dir, the original is deleted.
                    if (!imgInfo.url.equals(this.filePath) && this.filePath.contains(ImageCache.getTempDir())) {
                        File curFile = new File(this.filePath);
                        curFile.delete();
                    }
                    this.filePath = imgInfo.url;
                    this.width = imgInfo.picWidth;
                    this.height = imgInfo.picHeight;
                }
            } else {
                long fileSize = f.length();
                if (fileSize >= maxSize) {
                    throw new AppException(40002, "File size: " + fileSize +
                            "bytes, expected: less then " + maxSize +
                            " bytes.");
                }

                VideoSize size = VideoThumbs.getVideoSize(filePath);
                if (size == null) {
                    throw new FileNotFoundException(this.filePath);
                } else {
                    this.width = size.width;
                    this.height = size.height;
                }
            }
        } else if (97 == type) {
            long fileSize = f.length();
            if (fileSize >= maxSize) {
                throw new AppException(
                        40002, "File size: "
                        + fileSize + "bytes, expected: less then " + maxSize
                        + " bytes.");
            }
            this.fileLen = w;
        }

        if (this.filePath == null) {
            throw new FileNotFoundException();
        }

        this.progressListener = progressListener;

        // 512000-byte parts on Wi-Fi, 102400 otherwise.
        if (NetworkUtil.isWifiConnected()) {
            partSize = 512 * 1000;
        } else {
            partSize = 100 * 1024;
        }
    }

    public final JSONObject getUploadData() {
        return uploadData;
    }

    private static void saveProgress(String file, String upid) {
        prefs.edit().putString(file, upid).commit();
    }

    private static void clearProgress(String file) {
        prefs.edit().remove(file).commit();
    }

    @Override
    public final void execute() throws Exception {
        // Stays true only for a fresh upload, so the first id the server returns is saved once; a
        // resumed id is already stored.
        boolean sentSize = true;
        if (uploadId != null) {
            InitUploadRequest init = new InitUploadRequest();
            try {
                init.execute();
                sentSize = false;
                offset = countVerifiedBytes(init.info);
            } catch (AppException e) {
                // Error code 400 from init drops the stored id and restarts at byte 0 as a new
                // upload.
                if (400 == e.getErrorCode()) {
                    uploadId = null;
                    offset = 0;
                } else {
                    throw e;
                }
            }
        }
        File f = new File(filePath);
        if (!f.exists()) {
            throw new AppException(40000,
                    "File not found: " + filePath);
        }
        totalSize = f.length();
        updateRange();

        try {
            buffer = new byte[partSize];
            // One part per pass; the loop ends only on a reply with oid, otherwise offset moves
            // past the part just sent.
            while (true) {
                PartUploadRequest req = new PartUploadRequest();
                req.execute();
                if (sentSize && uploadId != null && uploadId.length() > 0) {
                    saveProgress(progressKey, uploadId);
                    sentSize = false;
                }
                if (req.finished) {
                    break;
                }
                offset = rangeEnd + 1;
                updateRange();
            }
            clearProgress(progressKey);
        } catch (AppException e) {
            // 409 drops the id and its saved progress, so the next attempt starts a new upload.
            if (409 == e.getErrorCode()) {
                uploadId = null;
                clearProgress(progressKey);
            }
            throw e;
        } catch (Exception ex) {
            // Any other failure keeps the id saved so a later execute can resume from the parts
            // the server verifies.
            if (uploadId != null && uploadId.length() > 0) {
                saveProgress(progressKey, uploadId);
            }
            throw ex;
        } finally {
            if (buffer != null) {
                buffer = null;
            }
        }
    }

    /**
     * When the part would run past the end of the file it is clipped. Example: totalSize 250000,
     * partSize 102400, offset 204800 give 307199, clipped to 249999 with partSize 45200 and a new
     * 45200-byte buffer.
     */
    private void updateRange() {
        rangeEnd = offset + partSize - 1;
        if (rangeEnd >= totalSize) {
            rangeEnd = totalSize - 1;
            partSize = (int) (rangeEnd + 1 - offset);
            buffer = new byte[partSize];
        }
    }

    /**
     * Hashes the file from its start in part order, 4096 bytes at a time plus a remainder, and
     * sums the sizes of matching parts up to the first MD5 mismatch. A 10000-byte part is read as
     * two 4096-byte blocks and one 1808-byte block. Read or digest errors return 0, restarting
     * from the beginning.
     */
    private long countVerifiedBytes(UploadInfo info) throws
            FileNotFoundException {
        File f = new File(filePath);
        if (!f.exists()) {
            throw new FileNotFoundException(filePath);
        }
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
            fis = new FileInputStream(f);
            bis = new BufferedInputStream(fis);
            long verifiedBytes = 0;
            for (PartInfo p : info.parts) {
                final MessageDigest digester = MessageDigest
                        .getInstance("md5");
                final byte[] b = new byte[4096];// 4K
                int pieces = p.size / b.length;
                int leftSize = p.size % b.length;
                int readBytes = 0;

                for (int i = 0; i < pieces; i++) {

                    int retLen = bis.read(b, 0, b.length);
                    if (retLen != -1) {
                        digester.update(b, 0, retLen);
                        readBytes += retLen;
                    }
                }
                int retLen = bis.read(b, 0, leftSize);
                if (retLen != -1) {
                    digester.update(b, 0, leftSize);
                    readBytes += leftSize;
                }
                final String fileMd5 = FileUtil.bytesToHex(digester.digest());
                if (!fileMd5.equalsIgnoreCase(p.md5)) {
                    break;
                }
                verifiedBytes += readBytes;
            }
            return verifiedBytes;
        } catch (NoSuchAlgorithmException e) {
            return 0;
        } catch (IOException e) {
            return 0;
        } finally {
            StreamUtil.closeQuietly(fis);
            StreamUtil.closeQuietly(bis);
        }
    }
}
