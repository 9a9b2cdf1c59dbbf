// Stand-in for the Facebook SDK's GameRequestContent.
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
    private final String message;
    private final String title;
    private final List<String> recipients;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
        this.title = builder.title;
        this.recipients = builder.recipients;
    }

    public static class Builder {
        private String message;
        private String title;
        private List<String> recipients;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
