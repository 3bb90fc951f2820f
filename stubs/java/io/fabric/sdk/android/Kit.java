// Stand-in for Fabric's io.fabric.sdk.android.Kit: the base of the kits handed to Fabric.with.
package io.fabric.sdk.android;

/**
 * Fabric's Kit is generic, Kit<Result>, and declares abstract identifier, version and background
 * methods; this one declares none.
 */
public abstract class Kit {
}
