package com.belbelix.sdk.network;

import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.ResponseContent;
import com.belbelix.sdk.utils.IOUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * POSTs a {@link GetServerAdCommand} to the ad server's {@code ad} call. The result is the
 * {@link ShowAdCommand} served, or null when the server had no ad (204).
 */
public class GetAdLoadable implements Loader.Loadable {

    private final GetServerAdCommand command;
    private final HttpClient httpClient;
    /**
     * Written on the loader thread and read on the main thread after the callback, hence volatile.
     */
    private volatile ShowAdCommand result;
    private volatile boolean canceled;

    public GetAdLoadable(GetServerAdCommand command, HttpClient httpClient) {
        this.command = command;
        this.httpClient = httpClient;
    }

    public ShowAdCommand getResult() {
        return result;
    }

    @Override
    public void cancelLoad() {
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @Override
    public void load() throws IOException {
        final ResponseContent<String> content = httpClient.execute(new HttpRequest.Builder()
                .setUrl(AdServer.getBaseUrl() + "ad")
                .setBody(command.toJson())
                .build(), (status, in) -> {
            // The body is read before the status check, so a ServerException carries the server's
            // message.
            final String body = new String(IOUtils.readBytes(in), StandardCharsets.UTF_8);
            if (status >= 300) {
                throw new ServerException(status, body);
            }
            // Any status below 300 other than 204 is taken as an ad. An empty body then fails
            // below as invalid JSON.
            return () -> status == 204 ? null : body;
        });
        if (content.getContent() == null) {
            result = null;
            return;
        }
        try {
            result = ShowAdCommand.parse(new JSONObject(content.getContent()));
        } catch (JSONException e) {
            // A malformed ad becomes an IOException, so Loader reports it through onLoadError.
            throw new IOException("Invalid ad for " + command.adUnitId + ": " + e.getMessage(), e);
        }
    }
}
