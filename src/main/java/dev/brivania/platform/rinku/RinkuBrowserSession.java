/*
 * Adapts a SafeBrowser to BrowserSession, with the texture id as an Integer. The constructor
 * builds one browser from the session arguments, and the wrapper keeps it for its lifetime. Apart
 * from setPresentationActive, which does nothing, and isTextureReady, which tests the id, each
 * method hands its arguments unchanged to the matching browser call.
 */
package dev.brivania.platform.rinku;

import dev.brivania.SafeBrowser;
import dev.brivania.core.BrowserSession;

import java.util.UUID;

public final class RinkuBrowserSession implements BrowserSession<Integer> {
	/**
	 * Created once in the constructor and never replaced, so every call on this session reaches
	 * the same browser.
	 */
	private final SafeBrowser browser;

	public RinkuBrowserSession(UUID displayId, String resolvedUrl, int width, int height, String persistedUrl, double resumeTime, boolean resumePlaying) {
		this.browser = new SafeBrowser(displayId, resolvedUrl, width, height, persistedUrl, resumeTime, resumePlaying);
	}
	@Override public void close() { browser.close(); }
	@Override public void resize(int width, int height) { browser.resize(width, height); }
	@Override public void loadURL(String url) { browser.loadURL(url); }
	@Override public String getURL() { return browser.getURL(); }
	@Override public void goBack() { browser.goBack(); }
	@Override public void goForward() { browser.goForward(); }
	@Override public void reload() { browser.reload(); }
	@Override public void hardReload() { browser.hardReload(); }
	@Override public void setFocus(boolean focused) { browser.setFocus(focused); }
	@Override public void sendMouseMove(int x, int y) { browser.sendMouseMove(x, y); }
	@Override public void sendMousePress(int x, int y, int button) { browser.sendMousePress(x, y, button); }
	@Override public void sendMouseRelease(int x, int y, int button) { browser.sendMouseRelease(x, y, button); }
	/**
	 * The wheel delta stays a double and the modifiers pass through, unlike the int-only press and
	 * release calls.
	 */
	@Override public void sendMouseWheel(int x, int y, double delta, int modifiers) { browser.sendMouseWheel(x, y, delta, modifiers); }
	@Override public void sendKeyPress(int key, int scan, int modifiers) { browser.sendKeyPress(key, scan, modifiers); }
	@Override public void sendKeyRelease(int key, int scan, int modifiers) { browser.sendKeyRelease(key, scan, modifiers); }
	@Override public void sendKeyTyped(char character, int modifiers) { browser.sendKeyTyped(character, modifiers); }
	@Override public void setResumeState(String url, double time, boolean playing) { browser.setResumeState(url, time, playing); }
	@Override public void applySharedMediaState(String mediaSrc, double time, boolean playing) { browser.applySharedMediaState(mediaSrc, time, playing); }
	@Override public void setFpsLimit(int fps) { browser.setFpsLimit(fps); }
	@Override public void setMasterVolume(double volume) { browser.setMasterVolume(volume); }
	@Override public void setResumeViewport(double x, double y) { browser.setResumeViewport(x, y); }
	/**
	 * Presentation changes are ignored, and the browser receives nothing.
	 */
	@Override public void setPresentationActive(boolean active) {}
	/**
	 * Readiness is only a non-zero check on textureId(), so a zero id reads as not ready.
	 */
	@Override public boolean isTextureReady() { return browser.textureId() != 0; }
	/**
	 * The id is returned even when it is zero, so callers rely on isTextureReady to tell the two
	 * cases apart.
	 */
	@Override public Integer texture() { return browser.textureId(); }
}
