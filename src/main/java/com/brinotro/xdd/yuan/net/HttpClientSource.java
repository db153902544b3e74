/*
 * Source of the shared HTTP client: HttpRequester calls refreshClient once when built and
 * getClient for each request.
 */
package com.brinotro.xdd.yuan.net;

import org.apache.http.impl.client.DefaultHttpClient;

public interface HttpClientSource
{
	void refreshClient();
	
	DefaultHttpClient getClient();
}
