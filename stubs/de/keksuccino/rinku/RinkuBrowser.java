// Stand-in for Rinku's windowless CEF browser (host: Rinku/CEF); keeps navigation, input and script state, renders nothing.
package de.keksuccino.rinku;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntConsumer;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.CefMessageRouter;
import org.cef.callback.CefQueryCallback;

/**
 * Live means created and not closed. Navigation, input and scripts act only on a live browser
 * (loadURL before creation replaces the initial URL); size, frame rate, mute and focus are kept
 * until close; after close every call is ignored. Every load clears the page's scripts, then calls
 * each client load handler's onLoadEnd(this, main frame, 200).
 */
public class RinkuBrowser implements CefBrowser {
    private static final AtomicInteger TEXTURES = new AtomicInteger();
    private static final AtomicLong QUERY_IDS = new AtomicLong();

    private final RinkuClient client;
    private final List<String> history = new ArrayList<>();
    private int historyIndex;
    private final List<String> inputLog = new CopyOnWriteArrayList<>();
    private final List<String> scripts = new CopyOnWriteArrayList<>();
    private final List<String> queryResponses = new CopyOnWriteArrayList<>();
    private volatile boolean created, closed, focused, audioMuted;
    private volatile int width, height, frameRate, textureId, reloads, hardReloads;
    private final Frame frame = new Frame();
    private final Renderer renderer = new Renderer();

    public RinkuBrowser(RinkuClient client, String url, boolean transparent) {
        this.client = client;
        history.add(url);
    }

    public void setCursorChangeListener(IntConsumer listener) { }
    public void setCloseAllowed() { }

    /** Creates the native browser: registers it, gives it a texture and loads the initial URL. */
    public void createImmediately() {
        if (closed) throw new IllegalStateException("Browser already closed");
        if (created) return;
        created = true;
        textureId = TEXTURES.incrementAndGet();
        client.register(this);
        loaded();
    }

    public void resize(int width, int height) { if (!closed) { this.width = width; this.height = height; } }

    public void loadURL(String url) {
        if (closed) return;
        synchronized (history) {
            if (!created) { history.set(historyIndex, url); return; }
            history.subList(historyIndex + 1, history.size()).clear();
            history.add(url);
            historyIndex++;
        }
        loaded();
    }

    @Override public String getURL() { synchronized (history) { return history.get(historyIndex); } }

    public void goBack() { if (move(-1)) loaded(); }
    public void goForward() { if (move(1)) loaded(); }
    public void reload() { if (live()) { reloads++; loaded(); } }
    public void reloadIgnoreCache() { if (live()) { hardReloads++; loaded(); } }

    public void setFocus(boolean focus) { if (!closed) focused = focus; }
    public void sendMouseMove(int x, int y) { input("move " + x + "," + y); }
    public void sendMousePress(int x, int y, int button) { input("press " + x + "," + y + " b" + button); }
    public void sendMouseRelease(int x, int y, int button) { input("release " + x + "," + y + " b" + button); }
    public void sendMouseWheel(int x, int y, double delta, int modifiers) { input("wheel " + x + "," + y + " " + delta + " m" + modifiers); }
    public void sendKeyPress(int key, int scanCode, int modifiers) { input("key " + key); }
    public void sendKeyRelease(int key, int scanCode, int modifiers) { input("keyup " + key); }
    public void sendKeyTyped(char c, int modifiers) { input("typed " + c); }

    public void setWindowlessFrameRate(int fps) { if (!closed) frameRate = fps; }
    public void setAudioMuted(boolean muted) { if (!closed) audioMuted = muted; }

    @Override public void executeJavaScript(String code, String url, int line) { if (live()) scripts.add(code); }
    @Override public CefFrame getMainFrame() { return frame; }

    public Renderer getRenderer() { return renderer; }

    /** Unregisters the browser and drops its texture; later calls are ignored. */
    public void close() {
        if (closed) return;
        closed = true;
        textureId = 0;
        client.unregister(this);
    }

    /**
     * Host side: the current page reports state. For each router whose query function the page's
     * scripts call (they contain "window." + jsQueryFunction + "("), its handler gets
     * onQuery(this, main frame, id, request, false, callback) until one returns true. Answers are
     * recorded in queryResponses() as "success:TEXT" / "failure:CODE:TEXT"; a second answer to the
     * same query throws IllegalStateException.
     */
    public boolean pageReport(String request) {
        if (!live()) return false;
        for (CefMessageRouter router : client.routers()) {
            String call = "window." + router.config().jsQueryFunction + "(";
            if (scripts.stream().noneMatch(s -> s.contains(call))) continue;
            if (router.handler().onQuery(this, frame, QUERY_IDS.incrementAndGet(), request, false, new Callback())) return true;
        }
        return false;
    }

    // ---- accessors for the host console and tests ----
    public RinkuClient client() { return client; }
    public boolean isClosed() { return closed; }
    public List<String> history() { synchronized (history) { return List.copyOf(history); } }
    public int historyIndex() { synchronized (history) { return historyIndex; } }
    public int width() { return width; }
    public int height() { return height; }
    /** Last windowless frame rate set, 0 if never set. */
    public int frameRate() { return frameRate; }
    public boolean isAudioMuted() { return audioMuted; }
    public boolean isFocused() { return focused; }
    /** Input calls in order, e.g. "move 1,2", "press 10,20 b0", "wheel 1,2 -1.0 m0", "key 65", "keyup 65", "typed a". */
    public List<String> inputLog() { return Collections.unmodifiableList(inputLog); }
    /** Scripts executed on the current page (browser or main frame), in order. */
    public List<String> scripts() { return Collections.unmodifiableList(scripts); }
    public List<String> queryResponses() { return Collections.unmodifiableList(queryResponses); }
    public int reloadCount() { return reloads; }
    public int hardReloadCount() { return hardReloads; }

    public final class Renderer {
        private Renderer() {}
        /** 0 before creation and after close. */
        public int getTextureID() { return textureId; }
    }

    private final class Frame implements CefFrame {
        @Override public boolean isValid() { return !closed; }
        @Override public String getURL() { return RinkuBrowser.this.getURL(); }
        @Override public void executeJavaScript(String code, String url, int line) { RinkuBrowser.this.executeJavaScript(code, url, line); }
    }

    private final class Callback implements CefQueryCallback {
        private boolean answered;
        @Override public void success(String response) { answer("success:" + response); }
        @Override public void failure(int code, String message) { answer("failure:" + code + ":" + message); }
        private synchronized void answer(String text) {
            if (answered) throw new IllegalStateException("Query already answered");
            answered = true;
            queryResponses.add(text);
        }
    }

    private boolean live() { return created && !closed; }

    private void input(String entry) { if (live()) inputLog.add(entry); }

    private boolean move(int step) {
        if (!live()) return false;
        synchronized (history) {
            int next = historyIndex + step;
            if (next < 0 || next >= history.size()) return false;
            historyIndex = next;
            return true;
        }
    }

    private void loaded() {
        scripts.clear();
        for (var handler : client.loadHandlers()) handler.onLoadEnd(this, frame, 200);
    }
}
