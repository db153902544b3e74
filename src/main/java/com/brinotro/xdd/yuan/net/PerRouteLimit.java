/*
 * Connection-per-route rule that allows 100 connections on every route; neither the route nor the
 * stored manager is read.
 */
package com.brinotro.xdd.yuan.net;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

final class PerRouteLimit implements ConnPerRoute {

  final HttpClientManager httpClientManager;

  PerRouteLimit(HttpClientManager manager) {
    this.httpClientManager = manager;
  }

  public final int getMaxForRoute(HttpRoute route) {
    int i = 100;
    return i;
  }
}
