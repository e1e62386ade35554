/*
 * Holds the app's constant tables and builds API request URLs. Nested classes group integer
 * activity codes, project values, remote-config and IPG key names, and endpoint path templates.
 * Api.getApiPath picks a server through getResourceServer, which reads SettingsManager on every
 * call. It then joins that server, the fixed base path and a path formatted with Locale.US through
 * StringManager.addPathComponents. Apart from getResourceServer's choice of server, every value
 * here is a compile-time constant.
 */
package ir.taltelin.spotbaselib.Consts;

import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;
import ir.taltelin.spotbaselib.Managers.Tools.StringManager;

import java.util.Locale;

public class C {

    /**
     * The six codes (100, 20, 21, 701, 702, 703) are all distinct, so a comparison against one of
     * them matches only that constant; a new code should avoid these values.
     */
    public static class ActivityCodes {
        public static final int AuthenticationActivity = 100;

        public static final int Gallery = 20;
        public static final int Camera = 21;

        //travel_details
        public static final int VehicleLoadType = 701;
        public static final int LoadType = 702;
        public static final int LoadableCargoes = 703;
    }

    public static class Project {

        public static final int DeviceType = 2;
        public static final String ApiKey = "Android Api key";
    }

    /**
     * Holds key names only, not the values stored under them.
     */
    public static class RemoteConfigKey{

        public static final String SUPPORT_NUMBER = "support_number";
    }

    /**
     * Holds only key-name strings, and a value does not always equal its field name: CallNumber is
     * "call_number" and ShareUrl is "Travel_share_url". Match keys by the string, not by the field
     * name.
     */
    public static class IPG_addressType {

        public static final String CallNumber = "call_number";
        public static final String CallTransfer = "call_transfer";
        public static final String Credit = "IPG_credit";

        public static final String TravelFares = "IPG_travel_fares";

        public static final String Befrest_UID = "Befrest_UID";
        public static final String Befrest_API_KEY = "Befrest_API_KEY";
        public static final String Befrest_SHARED_KEY = "Befrest_SHARED_KEY";

        public static final String Minimum_Time_Of_Position_Sending = "Minimum_Time_Of_Position_Sending";
        public static final String Minimum_Distance_Of_Position_Sending = "Minimum_Distance_Of_Position_Sending";
        public static final String Number_Can_Try_For_Address_Name = "Number_Can_Try_For_Address_Name";
        public static final String Time_Can_Try_For_Address_Name = "Time_Can_Try_For_Address_Name";
        public static final String Time_Can_Try_For_Estimate = "Time_Can_Try_For_Estimate";
        public static final String Number_Can_Try_For_Estimate = "Number_Can_Try_For_Estimate";
        public static final String Location_Accuracy_InIdle = "Location_Accuracy_InIdle";
        public static final String Location_Accuracy_InTransit = "Location_Accuracy_InTransit";
        public static final String LOG_SRV_CONF = "LOG_SRV_CONF";
        public static final String TIME_SEND_LOG = "TIME_SEND_LOG";

        public static final String ShareUrl = "Travel_share_url";
    }

    /**
     * Everything a caller needs to turn an endpoint constant into a full URL lives here, with the
     * server choice deferred to call time.
     */
    public static class Api {

        private static final String TEST_SERVER_ADDRESS = "http://203.0.113.10:9591";
        private static final String TEST_GEO_REVERSE = "http://192.168.1.111:9591";
        private static final String LIVE_SERVER_ADDRESS = "";
        private static final String DEVELOP_SERVER_ADDRESS = "";

        private static final String REST_MOCK_SERVER = "http://www.restmock.example/app";
        private static final String resourceServer = "https://www.resource-server.example/";

        /**
         * Returns the Debug_resourceServer override when one is set, else the resource server
         * unless SettingsManager.getAddressServer() is true, in which case the test server is used.
         * Every getApiPath(path, ...) call goes through here, so that flag switches every request
         * built that way.
         */
        public static final String getResourceServer() {
            // The override is checked first, so while it is non-null the getAddressServer flag has
            // no effect at all.
            if (SettingsManager.getDebug_resourceServer() != null) {
                return SettingsManager.getDebug_resourceServer();
            } else if (!SettingsManager.getAddressServer()) {
                return resourceServer;
            } else {
                return TEST_SERVER_ADDRESS;
            }
        }

        /**
         * getApiPath inserts this between the server and every endpoint path, so no path constant
         * should repeat it.
         */
        private static final String basePath = "Api";

        /**
         * Holds relative endpoint templates for the path argument of getApiPath. Some start with a
         * slash and some don't, and StringManager.addPathComponents decides how they join. None of
         * them contains a % sign, so String.format ignores any extra components passed with these
         * constants.
         */
        public static class Paths {
            public static final String NeedUpdate = "application/NeedUpdate";
            public static final String SupportPhoneNumber = "application/SupportPhoneNumber";
            public static final String changeAccount = "account/ChangeAccountDriver";
            public static final String getAccount = "account/GetAccountsDriver";
            public static final String register_driver = "/account/RegisterDriver";
            public static final String getProfileDriver = "/account/GetProfileDriver";


            public static final String users_getMobileVerificationCode = "/account/sendVerificationCode";
            public static final String verifyVerificationCode = "/account/VerifyVerificationCode";

            public static final String GetVehicleType = "/account/GetVehicleTypes";
            public static final String GetVehicleLoadTypes = "/account/GetVehicleLoadTypes";
            public static final String GetAllProducts = "/account/GetProducts";
            public static final String GetAllCities = "/account/GetCities";

            public static final String CreateVehicle = "account/RegisterVehicle";
            public static final String CreatePlate = "account/GetVehicleDataByDriver";

            public static final String getSalaryByDriver = "/account/GetSalaryByDriver";

            public static final String getMyTravels = "transit/GetActiveTransitsByDriver";

            public static final String travel_time = "/carriage/GetCumulativeCarriagesByDriver";

            public static final String travel_travel_time = "/carriage/GetCarriageByDriver";

            public static final String carriage_by_id = "/carriage/GetCarriageById";

            public static final String acceptTravelTime = "carriage/AcceptCarriageByDriver";

            public static final String cancelTravelTime = "carriage/CancelCarriageByDriver";

            public static final String loadingTravelTime = "transit/LoadingTransitByDriver";

            public static final String carryingTravelTime = "transit/CarryingTransitByDriver";

            public static final String unloadTravelTime = "transit/UnloadTransitByDriver";

            public static final String delayTravelTime = "transit/SetDescriptionByDriver";

            public static final String past_travel_time = "/transit/GetCompletedTranistsByDriver";

            public static final String transitsDocs = "/transit/GetActiveTransitsByDriverForDocs";

            public static final String transitDetails = "/transit/GetTransitByDriver";

            public static final String SetTransitDocument = "Documents/SetTransitDocumentByDriver_Mobile";

            public static final String driverArrivalToOrigin = "/transit/ArrivedToOriginTransitByDriver";

            public static final String document_sent = "/transit/DocumentSentTransitByDriver";

            public static final String second_doc_sent = "/transit/ApproveUnloadDocumentTransitByDriver";

            public static final String waitingForUnload = "transit/WaitForUnloadTransitByDriver";

            public static final String completeTravelTime = "transit/CompleteTransitByDriver";

            public static final String SetTransitDischargeDocument = "Documents/SetTransitDischargeDocumentByDriver_Mobile";

            public static final String SetTransitTollDocument = "Documents/SetTransitTollsDocumentByDriver_Mobile";

            public static final String set_notification_status = "account/SetNotificationStatus";

            public static final String get_notification_status = "account/GetNotificationStatus";

            public static final String getTravelPaymentMethods = "account/GetPaymentsByDriver";

            public static final String travelSetRate = "/transit/SetPointByDriver";

            public static final String send_support_message = "account/GetSupportMessage";

            public static final String setVehicleLocation = "location/SetLiveLocationByDriver";

            public static final String sendFcmRegToken = "account/RegisterPushNotification";
        }

        /**
         * Resolves the server on every call instead of caching it, so a settings change reaches
         * the next URL built. For example, getApiPath(Paths.NeedUpdate) joins the current server,
         * "Api" and "application/NeedUpdate".
         */
        public static String getApiPath(String path, String... otherComponents) {
            return getApiPath(getResourceServer(), path, otherComponents);
        }

        /**
         * Lets a caller name the server explicitly while still getting the base path and the
         * formatting.
         */
        public static String getApiPath(String startingServer, String path, String... otherComponents) {
            // Locale.US keeps the formatting independent of the device locale, and the cast passes
            // the array as the format argument list itself. For example, path "a/%s/b" with
            // component "7" gives "a/7/b". A template with more specifiers than components throws
            // MissingFormatArgumentException, while surplus components are ignored.
            return StringManager.addPathComponents(startingServer, basePath, String.format(Locale.US, path, (Object[]) otherComponents));
        }

    }
}
