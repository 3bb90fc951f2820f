package com.belbelix.sdk.vast.domain;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.Locale;

/**
 * Companion or icon resource whose url is HTML built from whichever source is present, or the raw
 * htmlResource.
 */
class Resource {

    // HTML page that shows the given url in a full-size iframe
    private static final String IFRAME_TEMPLATE = "<!doctype html><html><head><title>Ad Unit</title><style>html,body,.ad-container,.ad-container.ad-frame {background: transparent; }body {margin: 0;padding: 0;}.ad-container {display: block;position: absolute;top: 0;bottom: 0;left: 0;right: 0;overflow: hidden;text-align: center;}.ad-container.ad-frame {display: block;width: 100%%;height: 100%%;}</style></head><body><div class=\"ad-container\"><iframe class=\"ad-frame\"frameBorder=\"0\"src=\"%s\"></iframe></div><script type=\"text/javascript\">!function(a,b){var c=window.srcDoc;\"function\"==typeof define&&define.amd?define([\"exports\"],function(d){b(d,c),a.srcDoc=d}):\"object\"==typeof exports?b(exports,c):(a.srcDoc={},b(a.srcDoc,c))}(this,function(a,b){var c,d,e=!!(\"srcdoc\"in document.createElement(\"iframe\")),f={compliant:function(a,b){b&&a.setAttribute(\"srcdoc\",b)},legacy:function(a,b){var c;a&&a.getAttribute&&(b?a.setAttribute(\"srcdoc\",b):b=a.getAttribute(\"srcdoc\"),b&&(c=\"javascript: window.frameElement.getAttribute('srcdoc');\",a.setAttribute(\"src\",c),a.contentWindow&&(a.contentWindow.location=c)))}},g=a;if(g.set=f.compliant,g.noConflict=function(){return window.srcDoc=b,g},!e)for(g.set=f.legacy,d=document.getElementsByTagName(\"iframe\"),c=d.length;c--;)g.set(d[c])});</script></body></html>";

    /**
     * HTML or the raw htmlResource, not necessarily a fetchable url; it is rebuilt on every build.
     */
    final String url;

    final StaticResource staticResource;

    final String iFrameResource;

    final String htmlResource;

    Resource(
            String url,
            StaticResource staticResource,
            String iFrameResource,
            String htmlResource
    ) {
        this.url = url;
        this.staticResource = staticResource;
        this.iFrameResource = iFrameResource;
        this.htmlResource = htmlResource;
    }

    Builder toBuilder() {
        return new Builder(this);
    }

    static class Builder {

        /**
         * Kept as a builder, so the static resource is built again each time this one is.
         */
        private StaticResource.Builder staticResource;
        private String iFrameResource;
        private String htmlResource;

        Builder() {
        }

        /**
         * Only the sources are copied; url is regenerated when build runs again.
         */
        private Builder(Resource resource) {
            // Only non-null sources are copied, so a Resource rebuilt from its builder picks its
            // source by the same rules.
            staticResource = resource.staticResource == null ?
                    null :
                    resource.staticResource.toBuilder();
            iFrameResource = resource.iFrameResource;
            htmlResource = resource.htmlResource;
        }

        Builder setStaticResource(StaticResource.Builder staticResource) {
            this.staticResource = staticResource;
            return this;
        }

        Builder setIFrameResource(String iFrameResource) {
            this.iFrameResource = iFrameResource;
            return this;
        }

        Builder setHtmlResource(String htmlResource) {
            this.htmlResource = htmlResource;
            return this;
        }

        /**
         * Returns null when no source is set, or when none of them yields content.
         */
        Resource build() {

            // With no source at all there is nothing to show, so null is returned right away.
            if (staticResource == null &&
                    iFrameResource == null &&
                    htmlResource == null) {
                return null;
            }

            // StaticResource.build may return null, in which case its HTML is simply skipped.
            final StaticResource staticRes = staticResource == null ?
                    null :
                    staticResource.build();
            // A static resource whose HTML is empty counts as absent, so the iframe url is tried
            // next.
            String content = staticRes != null ?
                    staticRes.toHtml() :
                    null;

            // Sources are tried in order: static resource HTML, then the iframe URL, then
            // htmlResource. The URL is HTML-encoded because it lands in a src attribute, and the
            // template's literal percent signs are doubled for String.format.
            if (TextUtils.isEmpty(content) &&
                    !TextUtils.isEmpty(iFrameResource)) {
                content = String.format(Locale.getDefault(), IFRAME_TEMPLATE, TextUtils.htmlEncode(iFrameResource));
            }
            if (TextUtils.isEmpty(content)) {
                // Only http or https resource URLs are wrapped in the iframe page; any other
                // non-null value (the HTML itself) becomes the content.
                content = URLUtil.isNetworkUrl(htmlResource) ?
                        String.format(Locale.getDefault(), IFRAME_TEMPLATE, TextUtils.htmlEncode(htmlResource)) :
                        htmlResource;
            }
            // This is reached only when every source was null, or htmlResource was null after
            // empty static and iframe sources.
            if (content == null) {
                return null;
            }

            return new Resource(
                    content,
                    staticRes,
                    iFrameResource,
                    htmlResource
            );
        }
    }
}
