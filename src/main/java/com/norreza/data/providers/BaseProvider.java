/*
 * Shared helpers for the provider classes: deciding whether an HTTP error is an auth failure that
 * ends the session, and pulling a message out of a JSON error body.
 */
package com.norreza.data.providers;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.norreza.analytics.BusEvent;
import com.norreza.campaign.UserPreferences;
import com.norreza.data.entities.User;
import com.norreza.data.responses.BaseResponse;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class BaseProvider {

    /**
     * Returns true when the caller should do nothing more. With a null context it always returns
     * true; otherwise it returns true only for a 401 while a user with a JWT or auth token is
     * stored, and then posts a sticky BusEvent carrying type. For example, a 401 with a stored
     * token gives true, while a 401 with no stored user, or a 500, gives false.
     */
    protected static boolean handleAuthError(int code, String type, String authToken, Context context) {
        if (context != null) {
            if (isAuthSessionValid(authToken, context) && 401 == code) {
                Crashlytics.log(Log.INFO, type, "Logging out");
                EventBus.getDefault().postSticky(new BusEvent(type));
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Decides from the user stored in UserPreferences alone; the authToken argument does not
     * affect the result.
     */
    protected static boolean isAuthSessionValid(String authToken, Context context) {
        User currentUser = new UserPreferences(context).getUser();
        if (currentUser == null || (currentUser.getJwtToken() == null && currentUser.getAuthToken() == null)) {
            Crashlytics.log(Log.INFO, "BaseProvider", "isAuthSessionValid false");
            return false;
        }
        Crashlytics.log(Log.INFO, "BaseProvider", "isAuthSessionValid true");
        return true;
    }

    protected static String extractErrorMessage(Response<?> resp) {
        String msg = "";
        ResponseBody errorBody = resp.errorBody();
        if (errorBody != null) {
            try {
                // string() consumes the body, so it can be read only once. The result is empty
                // unless the JSON parses to an error object, in which case it is whatever getMsg
                // returns.
                String errorJsonString = errorBody.string();
                BaseResponse errorResponse = new Gson().fromJson(errorJsonString, BaseResponse.class);
                if (errorResponse != null) {
                    BaseResponse.Error error = errorResponse.getError();
                    if (error != null) {
                        msg = error.getMsg();
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                msg = "";
            }
        }
        return msg;
    }

}
