// Stand-in for the Sinch Verification SDK's com.sinch.verification.SinchVerification. An SMS
// verification of a number in E.164 form is initiated and its code taken as intercepted, so the
// listener hears onInitiated then onVerified; any other number fails initiation. Callbacks come
// on the main thread.
package com.sinch.verification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class SinchVerification {

    public static ConfigBuilder config() {
        return new ConfigBuilder();
    }

    public static Verification createSmsVerification(Config config, String number, VerificationListener listener) {
        return () -> {
            Handler handler = new Handler(Looper.getMainLooper());
            if (number == null || !number.matches("\\+[1-9][0-9]{6,14}")) {
                handler.post(() -> listener.onInitiationFailed(
                        new InvalidInputException("Invalid phone number: " + number)));
                return;
            }
            handler.post(() -> listener.onInitiated(new InitiationResult(UUID.randomUUID().toString())));
            handler.post(listener::onVerified);
        };
    }

    public static class ConfigBuilder {
        private String applicationKey;
        private String appHash;
        private Context context;

        public ConfigBuilder applicationKey(String applicationKey) {
            this.applicationKey = applicationKey;
            return this;
        }

        public ConfigBuilder appHash(String appHash) {
            this.appHash = appHash;
            return this;
        }

        public ConfigBuilder context(Context context) {
            this.context = context;
            return this;
        }

        public Config build() {
            return new Config(applicationKey, appHash, context);
        }
    }
}
