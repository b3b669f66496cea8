package com.games.gp.sdks.exit;

/**
 * The game promoted by the exit prompt.
 */
public class ExitPushItem {
    /**
     * A web address or a package id; anything after the first '&' is left out of the logs.
     */
    public String linkUrl;
}
