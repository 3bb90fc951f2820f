/*
 * Builds Retrofit services for the app's API, each on a fresh OkHttp client whose interceptor adds
 * headers to every request. The public getters choose which header sets apply, and buildService
 * returns null instead of a service when AUTH is asked for but the stored user has neither a JWT
 * nor an auth token. Tokens and device identifiers sit in static fields shared by every client.
 * The load methods and initDeviceIds overwrite those fields from storage, and the interceptor
 * re-reads the ones its auth types need on each request, so a token saved after a service was
 * built is still used.
 */
package com.norreza.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norreza.NorrezaApplication;
import com.norreza.data.entities.User;
import com.norreza.campaign.UserPreferences;
import com.norreza.utils.AppEnums;
import com.norreza.utils.DeviceUtils;
import com.norreza.utils.PreferenceUtility;
import com.norreza.utils.StringUtility;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {
    /**
     * These caches are shared by every service and written by loadJwtToken and loadAuthToken; a
     * failed load leaves the previous value in place rather than clearing it.
     */
    private static String jwtToken;
    private static String authToken;
    /**
     * Re-read from the application on each intercepted request before it is sent as X-Device-Id.
     */
    private static String deviceId;
    private static String uniqueDeviceId;
    private static String advertisingId;

    static String getJwtToken() {
        return jwtToken;
    }

    static String getAuthToken() {
        return authToken;
    }

    /**
     * A new Retrofit instance is made on every call, with its base URL read from the application
     * config at that moment and Gson turning JSON bodies into the response types.
     */
    private static <S> S createService(Class<S> serviceClass, OkHttpClient.Builder httpClient) {
        OkHttpClient client = httpClient.build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(NorrezaApplication.getConfig().getApiEndPoint())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        Crashlytics.log(Log.INFO, "NorrezaAPI", "Service Created");
        return retrofit.create(serviceClass);
    }

    private static ApiService buildService(Context context, AppEnums.AuthType... authTypes) {
        // A service that needs AUTH is only built when a stored token exists
        boolean validToken = true;
        for (AppEnums.AuthType authType : authTypes) {
            if (authType == AppEnums.AuthType.AUTH) {
                // The || short-circuits, so when a JWT is found the auth token is not loaded here;
                // with no stored user at all, getAuthService and getAuthAndDeviceService return
                // null and callers must check for it.
                validToken = loadJwtToken(context) || loadAuthToken(context);
                break;
            }
        }
        if (validToken) {
            return createService(ApiService.class, buildHttpClient(context, authTypes));
        } else {
            return null;
        }
    }

    public static ApiService getAuthService(Context context) {
        return buildService(context, AppEnums.AuthType.AUTH);
    }

    public static ApiService getUniqueDeviceService(Context context) {
        return buildService(context, AppEnums.AuthType.UNIQUE_DEVICE_ID);
    }

    public static ApiService getAuthAndDeviceService(Context context) {
        return buildService(context, AppEnums.AuthType.AUTH, AppEnums.AuthType.UNIQUE_DEVICE_ID);
    }

    /**
     * NONE matches no case in the interceptor's switch, so only the shared device and app headers
     * are added.
     */
    public static ApiService getPublicService(Context context) {
        return buildService(context, AppEnums.AuthType.NONE);
    }

    private static OkHttpClient.Builder buildHttpClient(final Context context, final AppEnums.AuthType[] authTypes) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Three-minute connect and read limits apply to every service this factory builds.
        builder.connectTimeout(3L, TimeUnit.MINUTES).readTimeout(3L, TimeUnit.MINUTES);

        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // Full request and response bodies are logged only when the installed app carries the
        // debuggable flag; otherwise logging is off.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        logger.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Added first as an application interceptor, the logger sees each request before the
        // header interceptor below runs, so logged requests do not show the added headers.
        builder.addInterceptor(logger);
        // Host names are resolved through PublicDnsResolver instead of OkHttp's default system
        // lookup.
        builder.dns(new PublicDnsResolver());
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder requestBuilder = request.newBuilder()
                        .method(request.method(), request.body());

                deviceId = NorrezaApplication.getAndroidId();

                // Each auth type adds its headers in the order the types were passed in; header()
                // replaces any earlier value with the same name.
                for (AppEnums.AuthType authType : authTypes) {
                    switch (authType) {
                        case AUTH:
                            // Falls back to the auth_token header when no JWT is stored. If no
                            // auth token is found either, the header carries whatever value was
                            // last loaded, and is left out if none was ever loaded.
                            if (loadJwtToken(context)) {
                                Crashlytics.log(Log.INFO, "NorrezaAPI", "header Authorization");
                                requestBuilder.header("Authorization", "Bearer " + getJwtToken());
                            } else {
                                Crashlytics.log(Log.INFO, "NorrezaAPI", "header auth_token");
                                loadAuthToken(context);
                                if (getAuthToken() != null) {
                                    requestBuilder.header("auth_token", getAuthToken());
                                }
                            }
                            break;
                        case UNIQUE_DEVICE_ID:
                            // Device IDs are read again from storage for every request; the ad ID
                            // header is empty when ADVERTISER_ID was never stored.
                            initDeviceIds(context);
                            requestBuilder.header("X-Unique-Device-Id", uniqueDeviceId);
                            requestBuilder.header("X-Google-Ad-Id", advertisingId);
                            break;
                    }
                }
                // These headers are added for every auth type, NONE included.
                requestBuilder.header("X-Device-Id", deviceId);
                requestBuilder.header("X-App-Version-Name", "3.1.1 (Build 353)");
                requestBuilder.header("X-App-Version-Code", String.valueOf(353));
                requestBuilder.header("X-Device-OS", String.valueOf(Build.VERSION.SDK_INT));
                requestBuilder.header("X-Device-Name", Build.DEVICE + " " + Build.MODEL);
                requestBuilder.header("X-App-Platform", "android");
                // A new random UUID for each intercepted request lets each call be told apart.
                requestBuilder.header("X-App-Request-Id", UUID.randomUUID().toString());

                return chain.proceed(requestBuilder.build());
            }
        });
        return builder;
    }

    private static void initDeviceIds(Context context) {
        uniqueDeviceId = DeviceUtils.getHashedImei(context);
        advertisingId = PreferenceUtility.getString(context, "ADVERTISER_ID", "");
    }

    /**
     * Both loaders read the stored user afresh, cache a non-empty token in the static field and
     * report whether one was found; a missing user or an empty token returns false and logs an
     * error.
     */
    private static boolean loadAuthToken(Context context) {
        UserPreferences preferences = new UserPreferences(context);
        User user = preferences.getUser();
        if (user != null && !StringUtility.isNullOrEmptyString(user.getAuthToken())) {
            authToken = user.getAuthToken();
            Crashlytics.log(Log.INFO, "NorrezaAPI", "Auth Token Found");
            return true;
        } else {
            Crashlytics.log(Log.ERROR, "NorrezaAPI", "Auth Token Not Found");
            return false;
        }
    }

    private static boolean loadJwtToken(Context context) {
        UserPreferences preferences = new UserPreferences(context);
        User user = preferences.getUser();
        if (user != null && !StringUtility.isNullOrEmptyString(user.getJwtToken())) {
            jwtToken = user.getJwtToken();
            Crashlytics.log(Log.INFO, "NorrezaAPI", "JWT Token Found");
            return true;
        } else {
            Crashlytics.log(Log.ERROR, "NorrezaAPI", "JWT Token Not Found");
            return false;
        }
    }
}
