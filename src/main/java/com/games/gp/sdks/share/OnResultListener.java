package com.games.gp.sdks.share;

/**
 * Receives forwarded results; Init's listener ignores success.
 */
public interface OnResultListener {
	void OnResult(boolean success, Object arg);
}
