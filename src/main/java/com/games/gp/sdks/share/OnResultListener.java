package com.games.gp.sdks.share;

/**
 * Receives forwarded results; Init's listener ignores isNewAct.
 */
public interface OnResultListener {
	void OnResult(boolean isNewAct, Object arg);
}
