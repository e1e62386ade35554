/*
 * Exposes StateWatcher's next retry time, reporting 0 once that time has passed or none was set.
 */
package ir.co.selvizo.spotcargodriver.Services.Updater.handlers.StateWatcher;

public class Usecases {

        StateWatcher stateWatcher = null;
        Usecases(StateWatcher stateWatcher){
            this.stateWatcher = stateWatcher;
        }

    public long getNextUpdateRetryTime() {
        return (stateWatcher.nextRetryTime <= System.currentTimeMillis()) ? 0 : stateWatcher.nextRetryTime;
    }

}
