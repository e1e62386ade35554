package ir.taltelin.spotbaselib.Controllers.Adress;

import android.content.Context;

/**
 * Holds the context and hands out a single AddressDatabaseController, created when first needed.
 */
public class AddressController {

    /**
     * context of this project
     */
    private Context context = null;

    private AddressDatabaseController addressDatabaseController = null;

    /**
     * constructor of this class
     *
     * @param context : context of this project
     */
    public AddressController(Context context) {
        this.context = context;
    }

    /**
     * this method for get database controller of this class
     *
     * @return database controller of this class
     */
    public AddressDatabaseController getAddressDbController() {
        // Created on the first call and reused for every later call on this instance.
        if (addressDatabaseController == null)
            addressDatabaseController = new AddressDatabaseController(context);
        return addressDatabaseController;
    }

}
