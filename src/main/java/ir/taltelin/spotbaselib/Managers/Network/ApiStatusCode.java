/*
 * Lists API and transport result codes, each with a string resource id for its user message or -1
 * for none. getApiStatusCode matches an incoming integer to a constant, and Category groups codes
 * into non-overlapping inclusive ranges so callers such as ApiResponse.wasSuccessful can test a
 * whole class of results.
 */
package ir.taltelin.spotbaselib.Managers.Network;

import android.content.Context;

import ir.taltelin.spotbaselib.R;

public enum ApiStatusCode {

    None(-102, -1),
    Cancelled(-101, R.string.Cancel),
    Timeout(-3, -1),
    NoInternet(-1, R.string.Error_InternetNotAvailable),
    Success(0, -1),
    UnknowError(1, R.string.Error_ServerHasEnccounteredProblem),
    ServerError(500, R.string.Error_ServerHasEnccounteredProblem),
    LoginError(401, -1),
    OperationTimeout(515, R.string.Error_ServerHasEnccounteredProblem),
    NeedsToRefreshToken(501, -1),
    NeedsToUpdateApp(409, -1),
    InvalidMobile(502, R.string.Error_MobileNumberIsMalformed),
    InvalidVerificationCode(503, R.string.Error_VerificationCodeIsNotCorrect),
    CantSendSmsIn_24Hours(504, R.string.CantSendVerificationSms),
    UserIsRegistered(509, -1),
    /**
     * Shares code 0 with Success; getApiStatusCode returns the earlier-declared Success for 0, so
     * this constant never comes from a code.
     */
    UserSMSSent(0, -1),
    UserIsNotRegisteredInSystem(510, -1),
    CantSendSmsIn_2Minutes(512, R.string.CantSendVerificationSms),
    NeedsGuestToken(514, -1),
    TravelIsGivenToSomeone(1002, R.string.Trip_left),
    CantChangeVehicleStatus(1003, R.string.CantChangeVehicleStatus),
    TravelNotFound(1023, R.string.Error_TravelNofound),
    TravelAlreadyFinished(1025, R.string.TravelAlreadyFinished),
    ImpossibleTravel(1400, R.string.Error_ImpossibleTravel),
    NoVehicleIsFound(1024, R.string.Error_NoVehicleFound),
    TheRequestedTaskIsNotPossible(1027, R.string.Error_TheRequestedTaskIsNotPossible),
    UnchangeableVehicleState(1026, R.string.Error_TheVehicleStatusIsUnchangeable),
    InvalidDiscountCode(1501, R.string.InvalidDiscount);

    ApiStatusCode(int code, int messageRes) {
        this.code = code;
        this.messageRes = messageRes;
    }

    int code = 0;
    int messageRes = 0;

    public enum Category {
        /**
         * Ranges are inclusive and do not overlap; 515 is carved out of the UserService span into
         * ServerError, and 409 and 401 also fall in ServerError.
         */
        None(new Range(-999999, -101)), SystemError(new Range(-100, -1)), Sucess(new Range(0, 0)), ServerError(new Range(1, 500), new Range(515, 515)), UserService(new Range(501, 514), new Range(516, 1000)),
        TravelService(new Range(1001, 1500)), PaymentService(new Range(1501, 2000));

        Category(Range... ranges) {
            this.ranges = ranges == null ? new Range[0] : ranges;
        }

        /**
         * Returns the category whose range holds code. For example, 1003 gives TravelService, 515
         * reaches ServerError's second range, and a code in no range, such as 2500, gives None.
         */
        public static Category getCategory(int code) {
            Category category = null;
            for (Category cat : Category.values())
                for (Range r : cat.ranges)
                    if (r.isInRange(code)) {
                        category = cat;
                        break;
                    } else if (category != null)
                        break;
            return category == null ? None : category;
        }

        Range[] ranges = null;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns "" when the constant has no message (-1), when context is null, or when the lookup
     * throws.
     */
    public String getMessage(Context context) {
        if (messageRes < 0)
            return "";
        if (context == null)
            return "";
        try
        {
            return context.getString(messageRes);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public Category getCategory() {
        return Category.getCategory(getCode());
    }

    /**
     * Linear scan that returns the first constant with that code; unknown codes give None.
     */
    public static ApiStatusCode getApiStatusCode(int code) {
        for (ApiStatusCode statusCode : ApiStatusCode.values())
            if (statusCode.getCode() == code)
                return statusCode;
        return None;
    }
}
