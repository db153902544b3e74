/*
 * Sends GET, POST and DELETE requests through a shared client and turns failures into AppException
 * codes. Each verb builds its URL query or multipart body and hands the request to execute2.
 * execute2 adds auth, version and app-name headers, records the request as currentRequest and runs
 * it. abort, possibly called from another thread, cancels currentRequest and sets aborted, which
 * makes later failures map to GenericException. Upload progress comes from wrapping the body's
 * output stream in ProgressOutputStream.
 */
package com.brinotro.xdd.yuan.net;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ApiRequest.ProgressListener;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.error.GenericException;
import com.brinotro.xdd.yuan.error.HttpException;
import com.brinotro.xdd.yuan.util.AppInfo;
import com.brinotro.xdd.yuan.util.Logger;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequester {

    /**
     * Multipart body that counts added parts, so post can skip attaching an empty body, and
     * reports upload progress while it is written.
     */
    public final class CountingMultipartEntity extends MultipartEntity {

        private final ProgressListener listener;

        private int partCount;

        public CountingMultipartEntity(ProgressListener listener) {
            this.partCount = 0;
            this.listener = listener;
        }

        public final int getPartCount() {
            return this.partCount;
        }

        @Override
        public final void addPart(FormBodyPart bodyPart) {
            this.partCount += 1;
            super.addPart(bodyPart);
        }

        @Override
        public final void addPart(String name, ContentBody body) {
            this.partCount += 1;
            super.addPart(name, body);
        }

        @Override
        public final void writeTo(OutputStream outputStream) throws IOException {
            // The content length of the whole multipart body is the total used for percentages.
            super.writeTo(new ProgressOutputStream(outputStream, this.listener, getContentLength()));
        }

    }

    /**
     * Pass-through stream that counts written bytes and calls the listener with a whole percentage
     * of totalBytes.
     */
    public static final class ProgressOutputStream extends FilterOutputStream {

        private final ProgressListener listener;

        private long totalBytes = 0L;

        private long bytesWritten;

        private int lastReported;

        public ProgressOutputStream(OutputStream outputStream, ProgressListener listener,
                long totalBytes) {
            super(outputStream);
            this.totalBytes = 0L;
            this.lastReported = 0;
            this.totalBytes = totalBytes;
            this.listener = listener;
            this.bytesWritten = 0L;
        }

        public final void write(byte[] buffer, int offset, int length) throws IOException {
            this.out.write(buffer, offset, length);
            this.bytesWritten = (length + this.bytesWritten);
            if (this.listener != null) {
                // With 1000 total bytes and lastReported 0, a write that brings the count to 60
                // gives 6; since 0 < 6 - 5, 6 is reported, and the next report needs more than 11.
                int reportPercent = (int) (100L * this.bytesWritten / this.totalBytes);
                // report only in steps of more than 5 percent, and always at 100
                if ((this.lastReported < reportPercent - 5) || (reportPercent == 100)) {
                    this.lastReported = reportPercent;
                    this.listener.onProgress(this.lastReported);
                }
            }
        }

        /**
         * Same counting and reporting rule for a single byte.
         */
        public final void write(int oneByte) throws IOException {
            this.out.write(oneByte);
            this.bytesWritten = (1L + this.bytesWritten);
            if (this.listener != null) {
                int reportPercent = (int) (100L * this.bytesWritten / this.totalBytes);
                if ((this.lastReported < reportPercent - 5) || (reportPercent == 100)) {
                    this.lastReported = reportPercent;
                    this.listener.onProgress(this.lastReported);
                }
            }
        }

    }

    /**
     * Five semicolon-separated fields sent as the X-Kmx-Version header, built once when the class
     * loads.
     */
    private static String userAgent;

    static {
        HttpRequester.userAgent = null;
        // Kept if the package lookup fails.
        String versionName = "1.0.1";
        String deviceName = Build.MANUFACTURER + "-" + Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
        try {
            String packageName = XddApp.appContext.getPackageName();
            PackageManager packageManager = XddApp.appContext.getPackageManager();
            assert packageManager != null;
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // versionName 2.3 with versionCode 45 gives "2.3.45".
            versionName = packageInfo.versionName + "." + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // A version name containing "dev" marks the build as dev; otherwise this field comes from
        // a string resource.
        String buildVersion = versionName.contains("dev") ? "dev" : XddApp.appContext.getString(R.string.app_build_version);
        // Semicolons inside fields become '-', so the value keeps exactly five fields:
        // maker-model, release, version, build and 1.1.
        HttpRequester.userAgent = String.format("%1$s;%2$s;%3$s;%4$s;1.1", new Object[] {
                deviceName.replace(';', '-'), androidVersion.replace(';', '-'), versionName.replace(';', '-'),
                buildVersion.replace(';', '-') });
    }

    public long requestTime;

    private final HttpClientSource clientSource;

    /**
     * Volatile because abort can run on another thread and reads this to cancel the request in
     * flight.
     */
    volatile HttpRequestBase currentRequest;

    /**
     * Set by abort and AbortRequestThread, and read when a failure is mapped.
     */
    volatile boolean aborted = false;

    public HttpRequester() {
        this(HttpClientManager.getInstance());
    }

    /**
     * Refreshing here picks up a proxy change flagged by markNetworkChanged before any request is
     * sent.
     */
    public HttpRequester(HttpClientSource httpClientSource) {
        this.clientSource = httpClientSource;
        this.clientSource.refreshClient();
    }

    /**
     * params must not be null. A List value adds one UTF-8 text part per element under the same
     * key. Keys pic, voice and video take a file path, key file takes a byte array sent with file
     * name "file", and anything else is sent as its text. The body is attached only if at least
     * one part was added, so a single empty List leaves the POST without a body. Credentials are
     * always sent and failures always throw.
     */
    public final HttpResponse post(String url, Map<String, String> headers,
            Map<String, Object> params, ProgressListener listener, String credentials)
            throws AppException, IOException {
        HttpPost postMethod = new HttpPost(url);
        // Set before the body is built so abort can reach the request early; execute2 sets it
        // again.
        this.currentRequest = postMethod;
        if (!params.isEmpty()) {
            CountingMultipartEntity multipartEntity = new CountingMultipartEntity(listener);
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry.getValue() instanceof List) {
                    Iterator values = ((List) entry.getValue()).iterator();
                    while (true) {
                        if (!values.hasNext())
                            break;
                        String value = (String) values.next();
                        multipartEntity.addPart((String) entry.getKey(), new StringBody(value, Charset.forName("UTF-8")));
                    }
                } else if (((String) entry.getKey()).equals("pic") || ((String) entry.getKey()).equals("voice")
                        || ((String) entry.getKey()).equals("video")) {
                    multipartEntity.addPart((String) entry.getKey(), new FileBody(new File(entry.getValue().toString())));
                }
                else if (((String) entry.getKey()).equals("file")) {
                    multipartEntity.addPart((String) entry.getKey(), new ByteArrayBody((byte[]) entry.getValue(), "file"));
                } 
                else {
                    multipartEntity.addPart((String) entry.getKey(), new StringBody(entry.getValue().toString(),
                            Charset.forName("UTF-8")));
                }
            }
            if (multipartEntity.getPartCount() > 0) {
                postMethod.setEntity(multipartEntity);
            }
        }
        Logger.info("POST URL >>> " + url);
        // Parameter values are logged in full only on beta or dev channels.
        if (AppInfo.isBetaOrDevChannel()) {
            Iterator iterator = params.entrySet().iterator();
            String postData = "";
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                postData += (String) entry.getKey() + ": " + entry.getValue().toString() + ", ";
            }
            Logger.info("POST DATA >>> " + postData);
        }
        return execute2(postMethod, headers, true, credentials, true);
    }

    /**
     * suppressErrors is inverted into throwOnError: when true, a failed request returns null
     * instead of throwing, though a URL without a host still throws.
     */
    public final HttpResponse get(String url, Map<String, String> headers, boolean useAuth,
            String credentials, boolean suppressErrors, Map<String, Object> params)
            throws AppException {
        String fullUrl = buildUrl(url, params);
        HttpGet httpGet = new HttpGet(fullUrl);
        Logger.info("GET >>> " + fullUrl);
        return execute2(httpGet, headers, useAuth, credentials, !suppressErrors);
    }

    public final HttpResponse delete(String url, Map<String, Object> params, String credentials)
            throws AppException {
        String fullUrl = buildUrl(url, params);
        HttpDelete httpDelete = new HttpDelete(fullUrl);
        Logger.info("DELETE >>> " + fullUrl);
        // Sends no extra headers; credentials are always sent and failures always throw.
        return execute2(httpDelete, null, true, credentials, true);
    }

    /**
     * "/items" with {q: "a b", n: 2} gives "/items?q=a+b&n=2", in the map's iteration order.
     * Values are URL-encoded and keys are not, and a null value becomes "null". A null or empty
     * map returns the URL unchanged.
     */
    private static String buildUrl(String url, Map<String, Object> params) {
        if ((params != null) && (params.size() > 0)) {
            StringBuilder builder = new StringBuilder(url);
            builder.append("?");
            Iterator iterator = params.entrySet().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    // drop the trailing '&'
                    url = builder.deleteCharAt(builder.length() - 1).toString();
                    break;
                }
                Map.Entry entry = (Map.Entry) iterator.next();
                String value = String.valueOf(entry.getValue());
                try {
                    value = URLEncoder.encode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                builder.append((String) entry.getKey()).append("=").append(value).append("&");
            }
        }
        return url;
    }

    /**
     * Headers are set in order: Basic authorization from pwd's bytes when checkAuth is on and pwd
     * is not null, then the version header when one was built, then the app name. The caller's
     * headers come last and replace any of those with the same name. A URL without a host is
     * rejected as 10002 before sending, whatever throwOnError is. With throwOnError false, a
     * failure returns null.
     */
    private HttpResponse execute2(HttpRequestBase httpRequestBase, Map<String, String> headers, boolean checkAuth,
            String pwd, boolean throwOnError) throws AppException {
        AppException appException = null;
        HttpResponse httpResponse = null;
        String auth;
        if ((checkAuth) && (pwd != null)) {
            auth = android.util.Base64.encodeToString(pwd.getBytes(), android.util.Base64.NO_WRAP);
            httpRequestBase.setHeader("Authorization", "Basic " + auth);
            Logger.info("HttpRequest[" + httpRequestBase.getMethod() + "] with authorization");
        }
        if ((HttpRequester.userAgent != null) && (HttpRequester.userAgent.length() > 0)) {
            httpRequestBase.setHeader("X-Kmx-Version", HttpRequester.userAgent);
        }
        httpRequestBase.setHeader("X-Kmx-AppName", "yuan");
        if (headers != null) {
            for (Map.Entry entry : headers.entrySet()) {
                httpRequestBase.setHeader((String) entry.getKey(), (String) entry.getValue());
            }
        }
        if (httpRequestBase.getURI().getHost() == null) {
            throw new HttpException(10002, (Exception) null);
        }
        // Recorded so abort targets this request; GET and DELETE become abortable only from here
        // on.
        this.currentRequest = httpRequestBase;
        try {
            DefaultHttpClient httpClient = clientSource.getClient();
            httpResponse = httpClient.execute(httpRequestBase);
            appException = null;
        } catch (NullPointerException ex) {
            // A null pointer, such as from a client not yet built, maps straight to 10002.
            httpRequestBase.abort();
            appException = new HttpException(10002, ex);
        } catch (Exception ex) {
            httpRequestBase.abort();
            // Each failure aborts the request first; aborted then decides whether it counts as a
            // cancel.
            appException = toAppException(this.aborted, ex);
        }
        if (throwOnError && (appException != null)) {
            throw appException;
        }
        return httpResponse;
    }

    /**
     * When aborted is true, any exception maps to GenericException, code 50000. Otherwise the
     * exception is rethrown into an ordered catch list. SSLException, UnknownHostException and
     * SocketException are IOExceptions, and both timeout types are InterruptedIOExceptions, so
     * each must come before its parent. The codes are 10002 for bad state, bad argument, unknown
     * host or null pointer, 10003 for SSL, 10004 for timeouts and interrupts, 10006 for protocol
     * and other I/O, and 10007 for socket errors. An AppException passes through unchanged;
     * anything else becomes 30000, which prints its stack trace.
     */
    public static AppException toAppException(boolean aborted, Exception exception) {
        AppException appException;
        if (aborted) {
            appException = new GenericException(exception);
        } else {
            try {
                throw exception;
            } catch (IllegalStateException e) {
                appException = new HttpException(10002, e);
            } catch (IllegalArgumentException e) {
                appException = new HttpException(10002, e);
            } catch (SSLException e) {
                appException = new HttpException(10003, e);
            } catch (SocketTimeoutException e) {
                appException = new HttpException(10004, e);
            } catch (ConnectTimeoutException e) {
                appException = new HttpException(10004, e);
            } catch (ClientProtocolException e) {
                appException = new HttpException(10006, e);
            } catch (InterruptedIOException e) {
                appException = new HttpException(10004, e);
            } catch (UnknownHostException e) {
                appException = new HttpException(10002, e);
            } catch (SocketException e) {
                appException = new HttpException(10007, e);
            } catch (IOException e) {
                appException = new HttpException(10006, e);
            } catch (OutOfMemoryError e) {
                System.gc();
                appException = new AppException(70000, e);
            } catch (NullPointerException e) {
                appException = new HttpException(10002, e);
            } catch (AppException e) {
                appException = e;
            } catch (Exception ex) {
                appException = new AppException(30000, ex);
            }
        }
        return appException;
    }

    /**
     * Does nothing without a current request or when it is already aborted. Off the main thread it
     * aborts directly; on the main thread it hands the work to AbortRequestThread. Exceptions and
     * AssertionErrors are swallowed here.
     */
    public final void abort() {
        try {
            if ((this.currentRequest != null) && (!this.currentRequest.isAborted())) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    this.aborted = true;
                    this.currentRequest.abort();
                } else {
                    // aborting does network work, so it is moved off the main thread
                    AbortRequestThread abortThread = new AbortRequestThread(this);
                    abortThread.start();
                }
            }
        } catch (AssertionError e) {
        } catch (Exception e) {
        }
    }

    public final boolean isAborted() {
        return this.aborted;
    }
}
