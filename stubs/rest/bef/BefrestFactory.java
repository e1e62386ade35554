// Stand-in for the Befrest push SDK's factory (rest.bef): hands out one recording Befrest per process.
package rest.bef;

import android.content.Context;

public class BefrestFactory {

    private static Befrest instance;

    public static synchronized Befrest getInstance(Context context) {
        if (instance == null)
            instance = new Befrest();
        return instance;
    }
}
