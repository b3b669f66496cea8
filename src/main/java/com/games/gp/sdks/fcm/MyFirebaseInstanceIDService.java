/*
 * Logs each refreshed Firebase instance ID token and passes it to sendRegistrationToServer, which
 * also only logs it, so the token is neither stored nor sent anywhere.
 */
package com.games.gp.sdks.fcm;

import com.games.gp.sdks.Logger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    /**
     * Called if instance ID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.e("Refreshed token: " + refreshedToken);

        // Both log lines go through Logger.e, so the token shows at error level even though
        // nothing failed.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Handles the new token; currently it is only logged.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Logger.e("sendRegistrationToServer token = " + token);
    }
}
