/*
 * Stand-in for Fabric's Kit (see Fabric.java): what Fabric.with() is handed.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
