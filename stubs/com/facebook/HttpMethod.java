// Stand-in for the Facebook SDK (its servers cannot be reached here): the HTTP verbs a Graph request can use.
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}
