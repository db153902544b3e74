/*
 * Thread that sets the requester's aborted flag and then aborts its current request, so the abort
 * runs away from the thread that asked for it.
 */
package com.brinotro.xdd.yuan.net;

final class AbortRequestThread extends Thread {

	final HttpRequester requester;
	
	AbortRequestThread(HttpRequester httpRequester) {
		super();
		this.requester = httpRequester;
	}

	@Override
	public final void run() {
		this.requester.aborted = true;
		this.requester.currentRequest.abort();
	}
}
