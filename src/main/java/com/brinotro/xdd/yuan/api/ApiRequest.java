/*
 * Runs one HTTP call to the app's API as a background task and hands the response body to a
 * subclass. The constructor captures the current account's credential. execute() checks
 * connectivity, takes the URL, header parameters and form body from subclass hooks, sends through
 * an HttpRequester by the chosen method, and then checks for cancellation. A 200 or 206 response
 * goes to onHeaders and then parseStream; any other status passes through onServerError and ends
 * in an exception. Failures while reading the response are converted by
 * HttpRequester.toAppException, together with whether close() aborted the connection.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.entity.AbstractUserSpecEntity;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.error.HttpException;
import com.brinotro.xdd.yuan.net.HttpRequester;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NetworkUtil;
import com.brinotro.xdd.yuan.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest extends BackgroundTask {

    /**
     * The credential is "userid:token" of the account current at construction, so a request built
     * before a login or logout keeps the old value. With no account, both the credential and
     * accountIdentity stay null.
     */
    protected ApiRequest() {
        Account acc = AccountDao.getCurrentAccount();
        if (acc != null) {
            this.accountCredential = acc.userid + ":" + acc.token;
            accountIdentity = AbstractUserSpecEntity.buildAccountIdentity();
        } else {
            this.accountCredential = null;
        }

    }

    /**
     * Together with the method, decides whether buildBody runs: a request that needs auth gets a
     * form body only when it is a POST.
     */
    protected boolean needsAuth() {
        return true;
    }

    /**
     * Plain int constants for the method field. execute() rejects any other value, UNSET included,
     * with a RuntimeException.
     */
    public final static class HttpMethod {
        public static final int UNSET = 1, POST = 2, GET = 3, PUT = 4;

        protected HttpMethod() {
        };
    }

    protected int method = HttpMethod.POST;

    protected boolean signed = true;
    protected boolean secure = false;
    /**
     * Kept so that close() can abort the request in flight.
     */
    HttpRequester connection;
    private String accountCredential;

    protected String accountIdentity;

    /** response content-length */
    public long responseLength;

    @Override
    public void execute() throws Exception {

        // No network, or an empty or null URL, ends in HttpException 10002 before any request is
        // sent.
        if (!NetworkUtil.isNetworkConnected()) {
            throw new HttpException(10002, (Exception) null);
        }

        final HttpRequester connection = createConnection();
        this.connection = connection;
        String url = getUrl();
        if (url == null || url.length() <= 0) {
            throw new HttpException(10002, (Exception) null);
        }

        HttpResponse response;
        try {
            final HashMap<String, String> headerParams = new HashMap<String, String>();
            fillParams(headerParams);
            HashMap<String, Object> formParam = new HashMap<String, Object>();
            // Example: an authenticated GET leaves formParam empty, while a request whose
            // needsAuth() returns false gets its body built for any method.
            if (!needsAuth() || method == HttpMethod.POST) {
                this.buildBody(formParam);
            }
            // Exceptions raised while sending are rethrown unchanged, not passed through
            // toAppException.
            if (method == HttpMethod.POST) {
                response = connection.post(url, headerParams, formParam, listener, accountCredential);
            } else if (method == HttpMethod.GET) {
                response = connection.get(url, headerParams, signed, accountCredential, secure, formParam);
                responseLength = connection.requestTime;
            } else if(method == HttpMethod.PUT) {
                response = connection.delete(url, formParam, accountCredential);
            } else {
                throw new RuntimeException("HTTP Method unset!");
            }
        } catch (AppException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }

        // A cancellation noticed after the response arrived drains the entity first, so the pooled
        // connection is returned before the exception leaves.
        try {
            checkCancelled();
        } catch (AppException e) {
            release(response);
            throw e;
        }

        try {
            StatusLine sl = response.getStatusLine();
            if (sl == null) {
                throw new AppException(10000, (byte) 0);
            }
            int status = sl.getStatusCode();
            Logger.info("Http response status: " + status);

            final InputStream content = response.getEntity().getContent();
            responseLength = response.getEntity().getContentLength();
            // Only 200 and 206 count as success; every other status is an error, even when a body
            // is present.
            if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
                String data = null;
                if (null != content) {
                    data = StreamUtil.readToString(content);
                    Logger.info("Http response data: <<< " + data);
                    if (data != null) {
                        try {
                            JSONObject json = new JSONObject(data);
                            int code = json.optInt("code", 0);
                            String msg = json.optString("msg", "");
                            // A false result throws with the server's msg. A true result falls
                            // through to the generic throw below, so an error status never reaches
                            // parseStream. A body that is not JSON gives an HttpException with no
                            // message.
                            if (!onServerError(status, code, msg)) {
                                throw new HttpException(status, msg);
                            }
                        } catch (JSONException ex) {
                            throw new HttpException(status, (Exception) null);
                        } catch (Exception ex) {
                            throw ex;
                        }
                    }
                }
                
                // Reached when the body is absent or reads as null, or when onServerError returned
                // true.
                throw new HttpException(status, (Exception) null);
            }
            onHeaders(response.getAllHeaders());
            try {
                parseStream(content);
            } finally {
                // also a body left unread: the deletes ignore theirs
                release(response);
            }
        } catch (Exception e) {
            // Failures from onHeaders and parseStream, and the HttpExceptions above, are all
            // converted here along with whether close() aborted the connection.
            throw HttpRequester.toAppException(connection.isAborted(), e);
        }
    }

    /** Reads off what is left of the body, so that the response's pooled connection goes back. */
    private static void release(HttpResponse response) {
        try {
            response.getEntity().consumeContent();
        } catch (IOException | RuntimeException e) {
            // the connection is given back all the same
        }
    }

    /**
     * The default rejects every error status by throwing with the server's message. A subclass
     * returns true to get the generic HttpException instead, or throws its own.
     */
    protected boolean onServerError(int status, int code, String msg) throws Exception {
        throw new HttpException(status, msg);
    }

    protected void fillParams(Map<String, String> params) {
    }

    protected HttpRequester createConnection() {
        return new HttpRequester();
    }

    protected abstract void parseStream(InputStream body) throws IOException, Exception;

    protected void onHeaders(Header[] headers) {
    }

    protected abstract void buildBody(Map<String, Object> params);

    /**
     * Builds a repeated-key query and removes the trailing "&": ("id", [a, b]) gives "?id=a&id=b".
     * An empty list leaves only "?", which is removed too, giving "". Values are appended without
     * URL encoding.
     */
    protected static String buildQuery(String paramName, List<String> ids) {
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        for (String id : ids) {
            sb.append(paramName).append("=").append(id).append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * @return with query string
     */
    protected abstract String getUrl();

    public static interface ProgressListener {
        void onProgress(int percent);
    }

    /**
     * Only the POST path hands this listener to the connection.
     */
    protected ProgressListener listener;

    /**
     * Aborts the connection stored by execute(), if any, before the task's own close logic runs.
     */
    @Override
    public final void close() {
        if (connection != null)
            connection.abort();
        super.close();
    }
}
