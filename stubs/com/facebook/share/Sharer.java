// Stand-in for the Facebook SDK (its servers cannot be reached here): the result type of a share.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
