/*
 * When Firebase issues a new instance-id token, the token is saved through the library
 * SettingsManager with its sent-to-server flag cleared, and logged. If the app's own
 * SettingsManager has a current user, an asynchronous send of the token to the server is started
 * with no callback.
 */
package ir.co.selvizo.spotcargodriver.Services.FCM;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;
import ir.taltelin.spotbaselib.Models.User;

public class FcmTokenUpdater extends FirebaseInstanceIdService
{
    
    @Override
    public void onTokenRefresh()
    {
        super.onTokenRefresh();
        
        String recentToken = FirebaseInstanceId.getInstance().getToken();
        SettingsManager.setIsGcmTokenSentToServer(false);
        SettingsManager.setGcmToken(recentToken);
        Logger.debugLog("FCM_token refresh", recentToken);
    
        if(ir.co.selvizo.spotcargodriver.Managers.SettingsManager.getCurrentUser() != null) {
            User.sendFcmTokenAsync(this, null);
        }
    }
    
}
