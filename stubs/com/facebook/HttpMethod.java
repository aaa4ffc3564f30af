// Stand-in for the Facebook SDK's HttpMethod (the real SDK is not used here): the Graph verbs the library uses.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
