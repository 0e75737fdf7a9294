// Stand-in for App Indexing's Action (com.google.android.gms:play-services-appindexing, not served by any registry): a user action (such as viewing a page)
// on a Thing.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    private final String type;
    private final Thing object;
    private final String actionStatus;

    private Action(String type, Thing object, String actionStatus) {
        this.type = type;
        this.object = object;
        this.actionStatus = actionStatus;
    }

    /**
     * This stub ignores objectUrl and builds the Thing from only the name and objectAppUri; the
     * real newAction also keeps the web URL on the Thing.
     */
    public static Action newAction(String type, String objectName, Uri objectUrl, Uri objectAppUri) {
        return new Action(type, new Thing.Builder().setName(objectName).setUrl(objectAppUri).build(), null);
    }

    @Override
    public String toString() {
        return type + " " + (object == null ? null : object.getName() + " " + object.getUrl())
                + (actionStatus == null ? "" : " " + actionStatus);
    }

    public static class Builder {
        private final String type;
        private Thing object;
        private String actionStatus;

        public Builder(String type) {
            this.type = type;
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
            return new Action(type, object, actionStatus);
        }
    }
}
