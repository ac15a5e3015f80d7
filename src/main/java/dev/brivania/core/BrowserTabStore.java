/*
 * Keeps an ordered list of up to MAX_TABS URLs per screen id, with one active tab, and persists
 * all screens to a properties file. Every public method is synchronized, loads the file lazily
 * through session(), changes the in-memory Session and rewrites the whole file on change.
 * Switching, closing or replacing the active tab records a pending navigation. That lets
 * observe(), which receives the URL the browser actually reports, avoid overwriting the new tab
 * with the old page the browser may still show for a few seconds.
 */
package dev.brivania.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

/** Per-screen, client-local browser tabs. */
public final class BrowserTabStore {
    public static final int MAX_TABS = 8;
    public static final String GOOGLE = "https://www.google.com/";
    public static final String YOUTUBE = "https://www.youtube.com/";

    /**
     * The compact constructor copies the list, so later tab edits never change a snapshot already
     * handed out.
     */
    public record Snapshot(java.util.List<String> urls, int active) {
        public Snapshot { urls = java.util.List.copyOf(urls); }
    }

    /**
     * Per-screen state, used only under the store's lock. pendingUrl is the URL the browser is
     * expected to reach next, pendingPreviousUrl the page it was leaving, and pendingUntil the
     * System.nanoTime deadline after which that expectation is dropped.
     */
    private static final class Session {
        final java.util.List<String> urls = new ArrayList<>();
        int active;
        String pendingUrl;
        String pendingPreviousUrl;
        long pendingUntil;
    }

    private final Supplier<java.nio.file.Path> fileSupplier;
    private final Map<UUID, Session> sessions = new HashMap<>();
    private boolean loaded;

    public BrowserTabStore(Supplier<java.nio.file.Path> fileSupplier) {
        this.fileSupplier = fileSupplier;
    }

    private static boolean allowed(String url) {
        return DisplayRules.validUrl(url);
    }

    private static String fallback(String url) {
        return allowed(url) ? url : GOOGLE;
    }

    /**
     * The first time an id is seen, this creates a one-tab session from the given URL, or GOOGLE
     * when that URL is invalid; the new session is not saved until a later change.
     */
    private Session session(UUID id, String current) {
        ensureLoaded();
        Session session = sessions.get(id);
        if (session == null) {
            session = new Session();
            session.urls.add(fallback(current));
            sessions.put(id, session);
        }
        return session;
    }

    private static Snapshot copy(Session session) {
        return new Snapshot(session.urls, session.active);
    }

    public synchronized Snapshot snapshot(UUID id, String currentUrl) {
        return copy(session(id, currentUrl));
    }

    /**
     * While a navigation is pending, a report of the expected URL ends it. A report of the
     * previous URL is ignored because the browser has not moved yet. Any other URL is ignored
     * until the five-second deadline passes, after which the pending state is dropped and the URL
     * is stored in the active tab.
     */
    public synchronized void observe(UUID id, String actualUrl) {
        if (!allowed(actualUrl)) {
            return;
        }
        Session session = session(id, actualUrl);
        if (session.pendingUrl != null) {
            if (actualUrl.equals(session.pendingUrl)) {
                session.pendingUrl = null;
                session.pendingPreviousUrl = null;
            } else if (actualUrl.equals(session.pendingPreviousUrl)) {
                return;
            } else if (System.nanoTime() < session.pendingUntil) {
                return;
            } else {
                session.pendingUrl = null;
                session.pendingPreviousUrl = null;
            }
        }
        if (!actualUrl.equals(session.urls.get(session.active))) {
            session.urls.set(session.active, actualUrl);
            save();
        }
    }

    /**
     * Navigates the active tab in place and marks it pending, with the old URL as the previous
     * one. An invalid URL changes nothing and returns the current tabs; GOOGLE only seeds a
     * session that does not yet exist.
     */
    public synchronized Snapshot replace(UUID id, String url) {
        if (!allowed(url)) return snapshot(id, GOOGLE);
        Session session = session(id, url);
        String previous = session.urls.get(session.active);
        session.urls.set(session.active, url);
        session.pendingPreviousUrl = previous;
        session.pendingUrl = url;
        session.pendingUntil = System.nanoTime() + 5_000_000_000L;
        save();
        return copy(session);
    }

    public synchronized Snapshot add(UUID id, String current, String url) {
        Session session = session(id, current);
        if (!allowed(url) || session.urls.size() >= MAX_TABS) {
            return copy(session);
        }
        // The caller's current URL is written back into the outgoing tab only when no navigation
        // is pending, because during one the browser may still report the old page; select and
        // close follow the same rule.
        if (allowed(current) && session.pendingUrl == null) {
            session.urls.set(session.active, current);
        }
        session.urls.add(url);
        session.active = session.urls.size() - 1;
        pending(session, current);
        save();
        return copy(session);
    }

    public synchronized Snapshot select(UUID id, String current, int index) {
        Session session = session(id, current);
        if (index < 0 || index >= session.urls.size() || index == session.active) {
            return copy(session);
        }
        if (allowed(current) && session.pendingUrl == null) {
            session.urls.set(session.active, current);
        }
        session.active = index;
        pending(session, current);
        save();
        return copy(session);
    }

    public synchronized Snapshot close(UUID id, String current, int index) {
        Session session = session(id, current);
        // The last remaining tab can never be closed, so every session keeps at least one URL.
        if (session.urls.size() <= 1 || index < 0 || index >= session.urls.size()) {
            return copy(session);
        }
        if (allowed(current) && session.pendingUrl == null) {
            session.urls.set(session.active, current);
        }
        boolean closingActive = index == session.active;
        session.urls.remove(index);
        // When an earlier tab is removed, the active index shifts down so it stays on the same
        // tab. When the active tab closes, the tab sliding into its slot becomes active, or else
        // the new last tab. Example: with tabs [a, b, c] and c active, closing index 2 gives
        // active min(2, 1) = 1, which is b; closing index 0 instead moves active from 2 to 1,
        // which is still c.
        if (index < session.active) {
            session.active--;
        } else if (closingActive) {
            session.active = Math.min(index, session.urls.size() - 1);
        }
        if (closingActive) pending(session, current);
        save();
        return copy(session);
    }

    private static void pending(Session session, String previous) {
        session.pendingPreviousUrl = previous;
        session.pendingUrl = session.urls.get(session.active);
        session.pendingUntil = System.nanoTime() + 5_000_000_000L;
    }

    private void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        java.nio.file.Path file = path();
        if (file == null || !java.nio.file.Files.isRegularFile(file)) return;
        java.util.Properties properties = new java.util.Properties();
        try (java.io.InputStream in = java.nio.file.Files.newInputStream(file)) {
            properties.load(in);
        } catch (Exception ignored) {
            return;
        }
        for (String key : properties.stringPropertyNames()) {
            // Per-screen keys are <uuid>.count, <uuid>.active and <uuid>.<i>. Each count key
            // drives one screen, and cutting the six characters of ".count" recovers the id.
            if (!key.endsWith(".count")) continue;
            try {
                String id = key.substring(0, key.length() - 6);
                UUID screen = UUID.fromString(id);
                int count = Integer.parseInt(properties.getProperty(key, "0"));
                // A screen is dropped whole when its count is outside 1..MAX_TABS, any URL is
                // missing or invalid, or a number fails to parse. The active index is clamped, so
                // count 3 with active 7 gives 2.
                if (count < 1 || count > MAX_TABS) continue;
                Session session = new Session();
                for (int i = 0; i < count; i++) {
                    String url = properties.getProperty(id + "." + i, "");
                    if (!allowed(url)) {
                        session.urls.clear();
                        break;
                    }
                    session.urls.add(url);
                }
                if (session.urls.size() == count) {
                    int active = Integer.parseInt(properties.getProperty(id + ".active", "0"));
                    session.active = Math.max(0, Math.min(count - 1, active));
                    sessions.put(screen, session);
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void save() {
        java.nio.file.Path file = path();
        if (file == null) return;
        java.util.Properties properties = new java.util.Properties();
        for (Map.Entry<UUID, Session> entry : sessions.entrySet()) {
            Session session = entry.getValue();
            if (session.urls.isEmpty()) continue;
            String id = entry.getKey().toString();
            properties.setProperty(id + ".count", Integer.toString(session.urls.size()));
            properties.setProperty(id + ".active", Integer.toString(session.active));
            for (int i = 0; i < session.urls.size(); i++) {
                properties.setProperty(id + "." + i, session.urls.get(i));
            }
        }
        // Writes a temporary file in the target's own directory and moves it over the target,
        // atomically where the file system allows, so readers see either the old or the new file.
        java.nio.file.Path temporary = null;
        try {
            java.nio.file.Path parent = file.getParent();
            if (parent != null) java.nio.file.Files.createDirectories(parent);
            temporary = java.nio.file.Files.createTempFile(parent == null ? java.nio.file.Path.of(".") : parent,
                    "awd-tabs-", ".tmp");
            try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(temporary)) {
                properties.store(out, "BrivaNia local per-screen tabs; never share as diagnostics");
            }
            try {
                java.nio.file.Files.move(temporary, file,
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                        java.nio.file.StandardCopyOption.ATOMIC_MOVE);
            } catch (java.nio.file.AtomicMoveNotSupportedException ex) {
                java.nio.file.Files.move(temporary, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception ignored) {
        } finally {
            // After a successful move the temporary file no longer exists and this does nothing;
            // after a failure it removes the leftover. All write errors are swallowed.
            if (temporary != null) {
                try { java.nio.file.Files.deleteIfExists(temporary); }
                catch (Exception ignored2) { }
            }
        }
    }

    private java.nio.file.Path path() {
        try { return fileSupplier == null ? null : fileSupplier.get(); } catch (Exception ignored) { return null; }
    }
}
