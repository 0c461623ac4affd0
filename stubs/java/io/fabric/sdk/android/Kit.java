/*
 * Stand-in for a Fabric kit, which is not served by any registry.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
