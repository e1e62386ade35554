/*
 * Describes a chainable controller: each setter returns the controller itself, start runs the work
 * on a given queue and cancel stops it.
 */
package ir.taltelin.spotbaselib.Controllers.BaseController;

import ir.cyvitor.netup.Requests.RequestQueue;

public interface Controller {

    Controller setTag(Object tag);

    Object getTag();

    Controller setId(String identifier);

    String getId();

    Controller setGroup(String group);

    String getGroup();

    Controller setCallbackListener(ControllerCallback listener);

    Controller start(RequestQueue queue);

    Controller cancel();
}
