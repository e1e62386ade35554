/*
 * Plain holder for a notification's title and body strings, set and read through paired accessors
 * with no checks.
 */
package ir.taltelin.spotbaselib.Controllers.BaseController;

public class CNotification {

    private String title;
    private String body;

    public String getNotificationTitle() {
        return title;
    }
    public void setNotificationTitle(String title) {
        this.title = title;
    }
    public String getNotificationBody() {
        return body;
    }
    public void setNotificationBody(String body) {
        this.body = body;
    }
}
