/*
 * Adds app-specific constants to the base library's C: a remote-config key, a shared-preferences
 * key, two extra API paths and location-tracking thresholds.
 */
package ir.co.selvizo.spotcargodriver.Consts;

public class C extends ir.taltelin.spotbaselib.Consts.C {

    //region ----------------------------------------------- Inner Classes -----------------------------------------------

    public static class RemoteConfigKey {
        public static final String SUPPORT_NUMBER = "support_number";
    }

    public static class ShareDpreferences {
        public static final String IDLE_STATUS_UPDATE = "IDLE_STATUS_UPDATE";
    }


    public static class Api extends ir.taltelin.spotbaselib.Consts.C.Api {

        public static class Paths extends ir.taltelin.spotbaselib.Consts.C.Api.Paths {
            /**
             * Relative paths added to those inherited from the base Paths class.
             */
            public static final String getTransactions = "user/gettransactions", getRateStatistics = "user/getratestat";
        }
    }

    public static class Config {


        /**
         * These two fields are public and not final, so any code can change the thresholds at
         * runtime.
         */
        public static long minLocationTrackingDistance = 5;

        public static long minLocationTrackingTime = 30;
    }

    //endregion
}
