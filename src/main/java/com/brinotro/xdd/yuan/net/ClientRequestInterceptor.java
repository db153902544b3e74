package com.brinotro.xdd.yuan.net;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks the server for gzip bodies on every request of HttpClientManager's client;
 * ClientResponseInterceptor unpacks them. HttpRequester sets the app's own headers per request.
 */
final class ClientRequestInterceptor implements HttpRequestInterceptor {
    final HttpClientManager manager;

    ClientRequestInterceptor(HttpClientManager manager) {
        this.manager = manager;
    }

    @Override
    public final void process(HttpRequest request, HttpContext context) {
        // A request that already names the encodings it takes keeps them.
        if (!request.containsHeader("Accept-Encoding")) {
            request.addHeader("Accept-Encoding", "gzip");
        }
    }
}
