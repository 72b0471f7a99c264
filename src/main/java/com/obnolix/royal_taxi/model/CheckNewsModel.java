/*
 * Holds a response with a text status, a message and a nested CheckNewsData. Every value,
 * including hasNews and serverTimestamp, is a String, so callers must parse or compare them as
 * text. CheckNewsData is a non-static inner class, so building one by hand needs an enclosing
 * instance.
 */
package com.obnolix.royal_taxi.model;

public class CheckNewsModel {
    private String status;
    private String message;
    private CheckNewsData data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public CheckNewsData getData() {
        return data;
    }

    public void setData(CheckNewsData data) {
        this.data = data;
    }

    public class CheckNewsData {
        /**
         * A String rather than a boolean, so whether it counts as true depends on how callers
         * compare the text.
         */
        private String hasNews;
        private String url;
        private String serverTimestamp;

        public String getHasNews() {
            return hasNews;
        }

        public void setHasNews(String hasNews) {
            this.hasNews = hasNews;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getServerTimestamp() {
            return serverTimestamp;
        }

        public void setServerTimestamp(String serverTimestamp) {
            this.serverTimestamp = serverTimestamp;
        }
    }
}
