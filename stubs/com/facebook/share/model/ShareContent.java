// Stand-in for the Facebook SDK (its servers cannot be reached here): the common type of what a share dialog can show.
package com.facebook.share.model;

public abstract class ShareContent {
}
