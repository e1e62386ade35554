/*
 * Application subclass that keeps the application context in a static field, creates the Befrest
 * client and, when a stored user with a positive id exists, starts Befrest subscription setup. The
 * client id and secret come from manifest meta-data entries named "ClientId" and "ClientSecret".
 * The static helpers read the context and client set in onCreate, so they depend on onCreate
 * having run first.
 */
package ir.co.selvizo.spotcargodriver.Application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Utils.BefrestAuth;
import ir.co.selvizo.spotcargodriver.Utils.SettingsManager;

import rest.bef.Befrest;
import rest.bef.BefrestFactory;

public class ApplicationDelegate extends ir.taltelin.spotbaselib.Application.ApplicationDelegate {

    public static final boolean CAN_CHANGE_SERVER = false;


    /**
     * Set in onCreate and read by every static helper here, so it is null until the application
     * has been created.
     */
    public static Context context;


    private static Befrest befrestInstance;
    public static boolean isInitBefrest = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // set the context
        context = getApplicationContext();

        befrestInstance = BefrestFactory.getInstance(context);

        if (SettingsManager.getCurrentUser() != null && SettingsManager.getCurrentUser().getId() > 0){
            initBefrest();
        }

        // Each launch resets the three debug server settings to null.
        SettingsManager.setDebug_oauthServer(null);
        SettingsManager.setDebug_resourceServer(null);
        SettingsManager.setDebug_accessServer(null);



    }
    @Override
    protected String getClientId() {
        return readMetaData("ClientId");
    }
    @Override
    protected String getClientSecretId() { return readMetaData("ClientSecret"); }

    /**
     * Returns null if the package info can't be found, if the manifest has no meta-data bundle
     * (the NullPointerException is caught), or if the key is absent.
     */
    private String readMetaData(String field){
        String result = null;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            result = bundle.getString(field);
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
        catch (NullPointerException e){
            Logger.logException(e);
        }
        return result;
    }

    public static void setUseTestServer(boolean useTestServer){
        SettingsManager.setAddressServer(useTestServer,context);
    }

    /**
     * Work runs on a new background thread, so the caller returns before setup finishes. Befrest
     * is configured only when a non-empty auth string comes back, using the user id as channel id
     * and the parsed BefrestAuth UID. isInitBefrest becomes true even when auth was empty, but
     * stays false if anything throws, for example a null current user or a UID that is not a
     * number.
     */
    public static void initBefrest(){

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String auth = BefrestAuth.getInstance(context).generateSubscriptionAuth(SettingsManager.getCurrentUser().getId() + "", "2");
                        if (auth != null && !auth.equals(""))
                            befrestInstance.setAuth(auth).setChId(SettingsManager.getCurrentUser().getId() + "").setUId(Long.parseLong(BefrestAuth.getUID())) ;

                        isInitBefrest = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

    }

    /**
     * Creates the client lazily if onCreate has not set it yet, then reuses that instance.
     */
    public static Befrest getBefrestInstance() {
        if (befrestInstance != null) return befrestInstance;
        else
            return befrestInstance = BefrestFactory.getInstance(context);
    }



}
