package com.belbelix.sdk.network.http;

/**
 * A GET of a url, or a POST of a JSON body to it.
 */
public class HttpRequest {

    /**
     * A full url; the client adds nothing to it.
     */
    public final String url;

    /**
     * Non-null makes HttpClient POST it as UTF-8 JSON; null leaves a GET.
     */
    public final String body;

    private HttpRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public static class Builder {

        private String url;
        private String body;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * @param json the body to POST; null for a GET
         */
        public Builder setBody(String json) {
            this.body = json;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(url, body);
        }
    }
}
