// Stand-in for Firebase Cloud Messaging's RemoteMessage: a received message's sender and
// optional notification payload. Built with RemoteMessage.Builder.
package com.google.firebase.messaging;

import android.net.Uri;

public final class RemoteMessage {
    private final String from;
    private final Notification notification;

    private RemoteMessage(String from, Notification notification) {
        this.from = from;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    /** The notification payload, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final Uri imageUrl;

        Notification(String title, String body, Uri imageUrl) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        /** The image URL, or null. */
        public Uri getImageUrl() {
            return imageUrl;
        }
    }

    public static final class Builder {
        private final String from;
        private Notification notification;

        /** @param from the sender, as returned by getFrom() */
        public Builder(String from) {
            // Here the argument becomes the sender, while Firebase's builder takes the destination
            // instead and has no setNotification.
            this.from = from;
        }

        /** Adds a notification payload; imageUrl may be null. */
        public Builder setNotification(String title, String body, String imageUrl) {
            notification = new Notification(title, body,
                    imageUrl == null ? null : Uri.parse(imageUrl));
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(from, notification);
        }
    }
}
