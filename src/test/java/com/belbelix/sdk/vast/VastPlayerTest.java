package com.belbelix.sdk.vast;

import static com.norreza.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;


import com.belbelix.sdk.vast.activity.VASTActivity;
import com.belbelix.sdk.vast.domain.CompanionAdPicker;
import com.belbelix.sdk.vast.domain.IconPicker;
import com.belbelix.sdk.vast.domain.MediaPicker;
import com.belbelix.sdk.vast.domain.TrackingEvent;
import com.belbelix.sdk.vast.domain.Vast;
import com.belbelix.sdk.vast.domain.VastModel;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The VAST player: loading (inline, wrapper, broken, endless wrapper) and playback with tracking. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "land")
public class VastPlayerTest {

    private HttpServer server;
    private String base;
    private final List<String> hits = new ArrayList<>();

    private String inline() {
        return "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>Test</AdSystem><AdTitle>Ad</AdTitle>"
                + "<Impression>" + base + "/t/impression</Impression><Creatives><Creative><Linear>"
                + "<TrackingEvents><Tracking event=\"start\">" + base + "/t/start?t=[CONTENTPLAYHEAD]&amp;a=[ASSETURI]</Tracking>"
                + "<Tracking event=\"complete\">" + base + "/t/complete</Tracking><Tracking event=\"close\">" + base + "/t/close</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + base + "/landing</ClickThrough><ClickTracking>" + base + "/t/click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/x-flv\" width=\"320\" height=\"480\">" + base + "/ad.flv</MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"3840\" height=\"2160\">" + base + "/big.mp4</MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">" + base + "/ad.mp4</MediaFile></MediaFiles>"
                + "<Icons><Icon width=\"20\" height=\"20\" offset=\"00:00:01\"><StaticResource creativeType=\"image/png\">" + base + "/i.png</StaticResource></Icon></Icons>"
                + "</Linear></Creative><Creative><CompanionAds>"
                + "<Companion width=\"300\" height=\"250\"><HTMLResource><![CDATA[<p>html</p>]]></HTMLResource></Companion>"
                + "<Companion width=\"300\" height=\"250\"><StaticResource creativeType=\"image/png\">" + base + "/c.png</StaticResource>"
                + "<CompanionClickThrough>" + base + "/companion</CompanionClickThrough></Companion>"
                + "</CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
    }

    private String wrapper(String target) {
        return "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper><AdSystem>W</AdSystem><VASTAdTagURI>" + base + target
                + "</VASTAdTagURI><Impression>" + base + "/t/wrapper-impression</Impression></Wrapper></Ad>"
                + "<Error>" + base + "/t/error?code=[ERRORCODE]</Error></VAST>";
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().toString();
            synchronized (hits) {
                hits.add(path);
            }
            final byte[] body = (path.equals("/inline.xml") ? inline() : path.equals("/loop.xml") ? wrapper("/loop.xml") : "")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private boolean hit(String prefix) {
        synchronized (hits) {
            return hits.stream().anyMatch(h -> h.startsWith(prefix));
        }
    }

    private static List<String> urls(VastModel model, int code) {
        final List<String> urls = new ArrayList<>();
        for (TrackingEvent event : model.trackings) {
            if (event.eventCode == code) {
                urls.add(event.trackingUrl);
            }
        }
        return urls;
    }

    @Test
    public void wrapperIsFollowedAndMediaCompanionIconArePicked() throws Exception {
        final Application context = RuntimeEnvironment.getApplication();
        final VastModel model = VastModel.Processor.prepare(Vast.process(wrapper("/inline.xml")),
                new MediaPicker(context), new IconPicker(), new CompanionAdPicker(context));

        assertTrue(hit("/inline.xml"));
        // closest in area to the screen among the supported types
        assertEquals(base + "/ad.mp4", model.mediaModel.mediaUrl);
        assertEquals(base + "/landing", model.mediaModel.videoClickThroughUrl);
        // a static companion wins over an HTML one
        assertTrue(model.companionAdModel.resourceUrl.contains(base + "/c.png"));
        assertEquals(base + "/companion", model.companionAdModel.clickThroughUrl);
        assertEquals(1000, model.iconModel.offset);
        // the wrapper's impression is merged into the inline ad
        assertTrue(urls(model, 2).contains(base + "/t/impression"));
        assertTrue(urls(model, 2).contains(base + "/t/wrapper-impression"));
        assertEquals(1, urls(model, 8).size());

        // the model reaches VASTActivity as a Parcelable extra
        final Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        final VastModel copy = VastModel.CREATOR.createFromParcel(parcel);
        assertEquals(model.mediaModel.mediaUrl, copy.mediaModel.mediaUrl);
        assertEquals(model.companionAdModel.resourceUrl, copy.companionAdModel.resourceUrl);
        assertEquals(urls(model, 2), urls(copy, 2));
    }

    private static class Recorder implements VASTPlayer.VASTPlayerListener {
        final List<String> events = new ArrayList<>();

        @Override public void vastReady() { events.add("ready"); }
        @Override public void vastError(int code) { events.add("error" + code); }
        @Override public void vastClick() { events.add("click"); }
        @Override public void vastClose() { events.add("close"); }
        @Override public void vastDismiss() { events.add("dismiss"); }
        @Override public void vastShow() { events.add("show"); }
        @Override public void vastComplete() { events.add("complete"); }
    }

    @Test
    public void brokenDocumentAndEndlessWrapperEndInErrorCallback() {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final Recorder broken = new Recorder();
        new VASTPlayer(host, true, broken).prepareVastModel("<VAST version=\"3.0\"><Ad>");
        await(() -> !broken.events.isEmpty());
        assertEquals("error" + VASTPlayer.ERROR_XML_PARSE, broken.events.get(0));

        final Recorder endless = new Recorder();
        new VASTPlayer(host, true, endless).prepareVastModel(wrapper("/loop.xml"));
        await(() -> !endless.events.isEmpty() && hit("/t/error?code=302"));
        assertEquals("error" + VASTPlayer.ERROR_EXCEEDED_WRAPPER_LIMIT, endless.events.get(0));
    }

    @Test
    public void playInVastActivityTracksAndReportsEvents() throws Exception {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final Recorder unplayed = new Recorder();
        new VASTPlayer(host, false, unplayed);
        final Recorder listener = new Recorder();
        final VASTPlayer player = new VASTPlayer(host, false, listener);
        player.prepareVastModel(inline());
        await(() -> listener.events.contains("ready"));
        player.play();

        final Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VASTActivity.class.getName(), intent.getComponent().getClassName());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/ad.mp4"), new ShadowMediaPlayer.MediaInfo(4000, 0));
        final VASTActivity activity = Robolectric.buildActivity(VASTActivity.class, intent).setup().get();
        await(() -> hit("/t/impression") && hit("/t/start"));
        final String start = hits.stream().filter(h -> h.startsWith("/t/start")).findFirst().get();
        assertTrue(start, start.matches("/t/start\\?t=00:00:0\\d\\.\\d{3}&a=" + URLEncoder.encode(base + "/ad.mp4", "UTF-8").replace(".", "\\.")));

        // not closable before the end
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.avo_vast_close).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> hit("/t/complete") && listener.events.contains("complete"));

        activity.findViewById(R.id.avo_vast_info).performClick();
        await(() -> hit("/t/click") && listener.events.contains("click"));
        final Intent landing = shadowOf(activity).getNextStartedActivity();
        assertNotNull(landing);
        assertEquals(base + "/landing", landing.getDataString());

        activity.findViewById(R.id.avo_vast_close).performClick();
        await(() -> hit("/t/close") && listener.events.contains("close"));
        assertTrue(activity.isFinishing());
        assertEquals("show", listener.events.get(1));
        // a player that was never played hears nothing of another one's ad
        assertTrue(unplayed.events.isEmpty());
    }
}
