/*
 * Stand-in for Umeng share's request type (com.umeng.socialize.bean.RequestType), which is not
 * served.
 */
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
