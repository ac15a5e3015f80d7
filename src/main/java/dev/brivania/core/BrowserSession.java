/*
 * Declares what a browser backend must offer, generic over its texture type: lifecycle and
 * navigation, mouse and keyboard forwarding, media resume and shared playback state, frame-rate
 * and volume control, and the rendered texture. Default methods let a simple backend skip hard
 * reloads, viewport resume, presentation tracking and video frame-rate reporting.
 */
package dev.brivania.core;

/** Loader-agnostic browser session contract. */
public interface BrowserSession<TTexture> {
    void close();
    void resize(int width, int height);
    void loadURL(String url);
    String getURL();
    void goBack();
    void goForward();
    void reload();
    /**
     * Unless a backend overrides it, a hard reload does the same as reload().
     */
    default void hardReload() { reload(); }
    void setFocus(boolean focused);

    void sendMouseMove(int x, int y);
    void sendMousePress(int x, int y, int button);
    void sendMouseRelease(int x, int y, int button);
    void sendMouseWheel(int x, int y, double delta, int modifiers);
    void sendKeyPress(int keyCode, int scanCode, int modifiers);
    void sendKeyRelease(int keyCode, int scanCode, int modifiers);
    void sendKeyTyped(char character, int modifiers);

    void setResumeState(String url, double seconds, boolean playing);
    default void setResumeViewport(double xPercent, double yPercent) {}
    void applySharedMediaState(String url, double seconds, boolean playing);

    void setFpsLimit(int fps);
    void setMasterVolume(double volume);
    default void setPresentationActive(boolean presented) {}
    default double presentedVideoFps() { return 0.0; }

    boolean isTextureReady();
    TTexture texture();
    default void prepareTexture() {}
    /**
     * Returns the session itself unless a backend has a separate native object to expose.
     */
    default Object backendHandle() { return this; }
}
