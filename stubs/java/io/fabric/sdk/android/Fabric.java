// Stand-in for Fabric's io.fabric.sdk.android.Fabric: keeps the kits it is started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(Kit... kits) {
        this.kits = Arrays.asList(kits);
    }

    /**
     * The context is ignored and the kits are only kept here, while Fabric's with() also starts
     * each kit it is given.
     */
    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
