package com.brinotro.xdd.yuan.net;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Replaces a gzip-encoded response body with one that reads it unpacked, so every reader of
 * HttpClientManager's responses gets plain content.
 */
final class ClientResponseInterceptor implements HttpResponseInterceptor {
    final HttpClientManager manager;

    ClientResponseInterceptor(HttpClientManager manager) {
        this.manager = manager;
    }

    @Override
    public final void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        // Responses without a body, such as 204 or 304, have no entity.
        if (entity == null) {
            return;
        }
        Header encoding = entity.getContentEncoding();
        if (encoding != null) {
            for (HeaderElement codec : encoding.getElements()) {
                if (codec.getName().equalsIgnoreCase("gzip")) {
                    response.setEntity(new HttpClientManager.GzipDecompressingEntity(entity));
                    return;
                }
            }
        }
    }
}
