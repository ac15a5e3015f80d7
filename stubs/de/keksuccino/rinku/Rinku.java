// Stand-in for the Rinku mod's entry point (host: Rinku/CEF); init/shutdown switch a fresh RinkuClient on and off.
package de.keksuccino.rinku;

public final class Rinku {
    private static volatile RinkuClient client;

    private Rinku() {}

    /** Host side: starts a new client (no-op while one is running). */
    public static synchronized void init() { if (client == null) client = new RinkuClient(); }
    /** Host side: drops the client; browsers created on it are left as they are. */
    public static synchronized void shutdown() { client = null; }

    public static boolean isInitialized() { return client != null; }

    public static RinkuClient getClient() {
        RinkuClient c = client;
        if (c == null) throw new IllegalStateException("Rinku is not initialized");
        return c;
    }
}
