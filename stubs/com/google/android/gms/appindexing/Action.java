// Stand-in for Play services App Indexing's Action (play-services-appindexing): a builder that keeps the action type, object and status it is given.
package com.google.android.gms.appindexing;

public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    private final String actionType;
    private final Thing object;
    private final String actionStatus;

    private Action(Builder builder) {
        this.actionType = builder.actionType;
        this.object = builder.object;
        this.actionStatus = builder.actionStatus;
    }

    public static class Builder {

        private final String actionType;
        private Thing object;
        private String actionStatus;

        public Builder(String actionType) {
            this.actionType = actionType;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            this.actionStatus = actionStatus;
            return this;
        }

        public Action build() {
            return new Action(this);
        }
    }
}
