/*
 * Carries an update notice: title and body are the text to show, updateURL is where the new
 * version is fetched from, and necessary tells whether updating is required or can be put off.
 */
package ir.taltelin.spotbaselib.Models;

/**
 * The update notice of application/NeedUpdate: a title, a text, where to get the new version and
 * whether updating is required.
 */
public class NeedUpdate {

    private String title;
    private String body;
    private String updateURL;
    /**
     * A Boolean rather than a boolean, so getNecessary returns null until a value is set.
     */
    private Boolean necessary;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public void setUpdateURL(String updateURL) {
        this.updateURL = updateURL;
    }

    public Boolean getNecessary() {
        return necessary;
    }

    public void setNecessary(boolean necessary) {
        this.necessary = necessary;
    }
}
