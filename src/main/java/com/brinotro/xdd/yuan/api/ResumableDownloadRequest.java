/*
 * Downloads a URL to filePath through a sibling ".dltmp" file so that an interrupted download can
 * resume. The constructor sizes any existing temp file to choose the offset that fillParams sends
 * as a Range header; onHeaders reads the server's Content-Range into rangeStart and totalSize,
 * which writeToFile and parseStream rely on. writeToFile copies the body into the temp file at
 * rangeStart, reports percent progress and stores any failure in lastError instead of throwing;
 * parseStream then renames the temp file to the target when it is complete, or throws.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.net.HttpRequester;
import com.brinotro.xdd.yuan.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class ResumableDownloadRequest extends ApiRequest {
    private static final String TAG = ResumableDownloadRequest.class.getSimpleName();

    private String url;
    private String filePath;
    private String tempFilePath;
    /**
     * Write position taken from the Content-Range start; it stays 0 when the header is absent, so
     * the body is written from the start of the file.
     */
    private long rangeStart;
    /**
     * Temp file length minus 1024, floored at 0, so the last kilobyte on disk is fetched again and
     * overwritten. For example, a 5000-byte temp file requests "bytes=3976-"; a 600-byte one
     * requests from 0.
     */
    private long resumeOffset;
    private ProgressListener listener2;
    
    private long downloadedBytes;

    /**
     * Stays 0 unless a Content-Range header matched; parseStream reads 0 as the server not
     * supporting ranges.
     */
    private long totalSize;
    /**
     * Set by writeToFile when copying fails; parseStream decides whether to throw it.
     */
    private AppException lastError;

    /**
     * For example, "bytes 3976-9999/10000" gives start 3976 and total 10000; the end value is only
     * logged.
     */
    private Pattern contentRangePattern = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

    public ResumableDownloadRequest(String url, String filePath, ProgressListener listener) {
        this(url, filePath);
        this.listener2 = listener;
    }

    private ResumableDownloadRequest(String url, String filePath) {
        this.signed = false;
        this.secure = true;
        this.method = HttpMethod.GET;
        this.url = url;
        this.filePath = filePath;
        this.tempFilePath = filePath + ".dltmp";
        this.listener2 = null;
        this.totalSize = 0L;
        
        File tempFile = new File(tempFilePath);
        if (tempFile.exists()) {
            resumeOffset = tempFile.length() - 1024;
            if (resumeOffset < 0) {
                resumeOffset = 0;
            }
        } else {
            // If creation fails, parent directories are made and creation is tried once more; a
            // second failure is only printed.
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                tempFile.getParentFile().mkdirs();
                try {
                    tempFile.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            resumeOffset = 0;
        }
    }

    /**
     * Hook run after the temp file is renamed to filePath; does nothing by default.
     */
    protected void onComplete(String path) {
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected final void fillParams(Map<String, String> headers) {
        String rangeValue = "bytes=" + resumeOffset + "-";
        Logger.info("Range" + rangeValue);
        headers.put("Range", rangeValue);
    }
    
    @Override
    protected final void onHeaders(Header[] headers) {
        for (Header header : headers) {
            if (header.getName().equalsIgnoreCase("Content-Range")) {
                String contentRangeValue = header.getValue();
                Logger.info("Header:" + header.toString() + "Value:" + contentRangeValue);
                Matcher matcher = contentRangePattern.matcher(contentRangeValue);
                if (matcher.find()) {
                    MatchResult result = matcher.toMatchResult();
                    String start = result.group(1), end = result.group(2), total = result.group(3);
                    rangeStart = Long.parseLong(start);
                    totalSize = Long.parseLong(total);
                    Logger.info("handleHeaders, s " + start + "; e " + end + "; total: " + total);
                }
            }
        }
    }

    @Override
    public final void execute() throws Exception {
        try {
            super.execute();
        } catch (AppException e) {
            throw e;
        }
    }

    @Override
    protected final void parseStream(InputStream content) throws Exception {
        new StringBuilder().append(TAG).append("-").append(connection.hashCode());
        if (content != null) {
            checkCancelled();
            downloadedBytes = writeToFile(content, tempFilePath);
            File target = new File(filePath);
            // The existing target is removed before the completeness check, so any earlier file at
            // filePath is gone even when this download turns out incomplete.
            if (target.exists()) {
                target.delete();
            }
            File temp = new File(tempFilePath);
            long tempFileSize = 0;
            if (temp.exists()) {
                tempFileSize = temp.length();
            }
            Logger.printDebug("Downloaded: " + downloadedBytes + "B, tempFileSize: " + tempFileSize + "B, Total: " + totalSize + "B");
            // With ranges, completion means the temp file length equals the total: 10000 of 10000
            // renames it, while 8000 of 10000 throws and keeps the temp file for the next resume.
            if (totalSize != 0) {
                //support range
                if (tempFileSize == totalSize) {
                    temp.renameTo(target);
                    onComplete(filePath);
                } else {
                    //download not complete, collect the latest exception and throw
                    if (lastError != null) {
                        throw lastError;
                    }
                    throw new IOException("Download incomplete: " + tempFileSize + "B of " + totalSize + "B");
                }
            } else {
                //don't support range
                Logger.printDebug("Range is not supported");
                // Without ranges, success is judged only by the absence of an error; on error the
                // temp file is deleted so the next attempt starts at 0.
                if (lastError != null) {
                    temp.delete();
                    throw lastError;
                } else {
                    temp.renameTo(target);
                    onComplete(filePath);
                }
            }
        }
    }

    /**
     * Counts only the bytes written in this run, not those kept from earlier runs.
     */
    public final long getDownloadedBytes() {
        return downloadedBytes;
    }

    private long writeToFile(InputStream content, String filePath) {
        long total = 0;
        RandomAccessFile raf = null;
        long totalSize = this.totalSize != 0 ? this.totalSize : responseLength;
        Logger.info("total: " + totalSize);
        try {
            File myCaptureFile = new File(filePath);
            try {
                raf = new RandomAccessFile(myCaptureFile, "rwd");
            } catch (FileNotFoundException e) {
                myCaptureFile.getParentFile().mkdirs();
                myCaptureFile.createNewFile();
                raf = new RandomAccessFile(myCaptureFile, "rwd");
            }

            raf.seek(rangeStart);
            byte[] b = new byte[4096];
            int i = 0;
            while ((i = content.read(b)) != -1) {
                raf.write(b, 0, i);
                total += i;
                if (listener2 != null) {
                    // Progress covers the whole file: rangeStart 3976 with 1000 bytes written and
                    // total 10000 gives 4976 * 100 / 10000 = 49.
                    int percent = (int) ((rangeStart + total) * 100 / totalSize);
                    listener2.onProgress(percent);
                }
            }
        } catch (Exception e) {
            // The error is stored rather than thrown, and the bytes written so far are still
            // returned.
            lastError = HttpRequester.toAppException(connection.isAborted(), e);
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
                content.close();
            } catch (Exception e) {
            }
        }
        return total;
    }

    @Override
    protected void buildBody(Map<String, Object> params) {

    }
}
