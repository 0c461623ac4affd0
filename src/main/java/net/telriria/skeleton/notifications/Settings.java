package net.telriria.skeleton.notifications;

/**
 * Settings for the server registration call
 */

public class Settings
{
    /**
     * The system property registration.url points the registration at another server, e.g. one on
     * this machine for tests.
     */
    public static final String REGISTRATION_URL = System.getProperty("registration.url", "https://api.registrar.example/api/app/gcm");
    public static final String ACCEPT_HEADER_JSON = "application/vnd-v1.0+json";

    /**
     * Seven days: 7 × 24 × 60 × 60 = 604,800 seconds.
     */
    public static final long FORCE_REGISTRATION_DELAY = 7 * 24 * 60 * 60; // One week, in seconds
}
