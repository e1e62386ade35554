/*
 * Models a saved address with a name, an icon name, a Location and display data, converted to and
 * from JSON through Gson. Icons are SVG files in the app assets. getIcon renders them into
 * single-channel bitmaps, caches them in a shared LRU cache keyed by name, size and color, and
 * tints them before returning. The instance helpers getIconDrawable and getIconFileName delegate
 * to the static ones with the stored icon name. provideMapImage hands the coordinates to a
 * NavigationController.
 */
package ir.taltelin.spotbaselib.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.LruCache;

import com.caverock.androidsvg.SVG;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.taltelin.spotbaselib.Application.ApplicationDelegate;
import ir.taltelin.spotbaselib.Controllers.BaseController.Controller;
import ir.taltelin.spotbaselib.Controllers.BaseController.ControllerCallback;
import ir.taltelin.spotbaselib.Controllers.Navigation.NavigationController;
import ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger;
import ir.taltelin.spotbaselib.Managers.Tools.StringManager;

public class Address {
    /**
     * Shared by every Address. Capacity is 200 * 1024 = 204800 bytes because sizeOf reports each
     * bitmap's byte count. A 48-pixel ALPHA_8 icon costs 2304 bytes, so about 88 of them fit
     * before the least recently used are evicted.
     */
    private static final LruCache<String, BitmapDrawable> icons = new LruCache<String, BitmapDrawable>((200 * 1024)) {
        @Override
        protected int sizeOf(String key, BitmapDrawable value) {

            int sizeInBytes = value.getBitmap().getByteCount();

            Log.e("Size", "" + sizeInBytes + " bytes");

            return sizeInBytes;
        }
    };

    /**
     * The class has the implicit no-argument constructor, so Gson runs these initializers. Keys
     * missing from the JSON therefore keep defaults such as id -1 and an empty image.
     */
    private String name = null;
    private String icon = null;
    private Location location = null;
    private String image = "";
    private int color = 0;

    @SerializedName("created_at")
    private String createdAt = null;

    @Expose
    private long id = -1;
    @Expose
    public static final String ICONS_ASSETS_FOLDER_ADDRESS = "Files/AddressIcons";

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconName() {
        return icon;
    }

    public void setIconName(String icon) {
        this.icon = icon;
    }

    public String getIconFileName() {
        return getIconFilename(getIconName());
    }

    public BitmapDrawable getIconDrawable(int size, int color) {
        return getIcon(getIconName(), size, color);
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Requires a non-null location, since it reads the location's name. The text is name,
     * underscore and location name, passed through StringManager's search normalization.
     */
    public String getSearchString() {
        return StringManager.stripPersianStringForSearch(this.getName() + "_" + this.getLocation().getName(), true, false);
    }

    /**
     * Only the JsonElement overload catches errors. Here, malformed text or a non-object root
     * throws, while null or empty input returns null.
     */
    public static Address fromJson(String jsonAddress) {
        if (jsonAddress != null && !jsonAddress.equals(""))
            return Address.fromJson(
                    new JsonParser().parse(jsonAddress).getAsJsonObject());
        else
            return null;
    }

    public static Address fromJson(JsonElement jsonAddress) {
        if (jsonAddress != null && jsonAddress.isJsonObject()) {
            try {
                return new Gson().fromJson(
                        jsonAddress.getAsJsonObject(), Address.class);
            } catch (Exception e) {
                ir.taltelin.spotbaselib.Managers.Tools.Logger.Logger.logException(e);
                return null;
            }
        } else
            return null;
    }

    /**
     * Default Gson writes every non-static instance field, including id and is_deleted, and omits
     * fields that are null.
     */
    public JsonObject toJson() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }

    public static String[] getAllAvailableIcons() {
        try {
            // Lists the file names in the icons asset folder. On any failure the exception goes to
            // Logger.logException and null is returned.
            return ApplicationDelegate.getContext().getAssets().list(ICONS_ASSETS_FOLDER_ADDRESS);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return null;
    }

    public static String getIconFilename(String iconName) {
        if (iconName == null) {
            return null;
        } else {
            return StringManager.addPathComponents(ICONS_ASSETS_FOLDER_ADDRESS, iconName);
        }
    }

    public static BitmapDrawable getIcon(String iconName, final int size, final int color) {
        // The key combines all three inputs, so the same icon at another size or color is rendered
        // and cached separately. For example, white at 48 pixels gives home.svg_48_-1.
        String key = iconName + "_" + size + "_" + color;
        BitmapDrawable icon = icons.get(key);

        if (icon == null) {
            try {
                SVG svg = SVG.getFromAsset(ApplicationDelegate.getContext().getAssets(), getIconFilename(iconName));
                ApplicationDelegate.getContext().getResources().getDisplayMetrics();
                svg.setDocumentWidth(size);
                svg.setDocumentHeight(size);
                // ALPHA_8 keeps only coverage, so the rendered shape has no color of its own; the
                // color filter below supplies it.
                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8);
                Canvas canvas = new Canvas(bitmap);
                svg.renderToPicture().draw(canvas);

                icon = new BitmapDrawable(bitmap);
                icons.put(key, icon);

                Log.e("Eviction", "" + icons.evictionCount());
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        // A failed render leaves icon null, caches nothing and returns null, so the next call
        // retries. The cached drawable object itself is returned, so its filter is cleared and
        // reapplied on each call.
        if (icon != null) {
            icon.clearColorFilter();
            int filterColor = color;
            // Colors given without an alpha channel are treated as fully opaque
            if ((filterColor & 0xFF000000) == 0)
                filterColor = 0xFF000000 | filterColor;
            icon.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
        }

        return icon;
    }

    /**
     * Returns null when there is no location. Otherwise it passes a fresh Location carrying only
     * latitude and longitude, and returns the controller that provideImageMap gives back.
     */
    public Controller provideMapImage(Context context, int width, int height, ControllerCallback callback) {
        if (getLocation() == null)
            return null;

        NavigationController controller = new NavigationController(context);
        return controller.provideImageMap(new Location(getLocation().getLatitude(), getLocation().getLongitude()), width, height, callback);
    }

    @Expose
    private boolean is_deleted = false;

    public boolean is_deleted() { return is_deleted;}
}
