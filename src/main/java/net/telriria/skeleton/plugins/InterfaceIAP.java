/*
 * Calls the game's native code makes on a purchase plugin: set up developer info, start a purchase
 * for a product, and report versions.
 */
package net.telriria.skeleton.plugins;

import java.util.Hashtable;

/**
 * A purchase plugin that the game's native code drives. Results go back through IAPWrapper.
 */
public interface InterfaceIAP
{
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void payForProduct(Hashtable<String, String> cpInfo);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
