/*
 * Supplies sessions backed by RinkuBrowserSession, passing every create argument through unchanged
 * so the session builds its own SafeBrowser.
 */
package dev.brivania.platform.rinku;

import dev.brivania.core.BrowserSession;
import dev.brivania.core.BrowserSessionFactory;

import java.util.UUID;

public final class RinkuBrowserFactory implements BrowserSessionFactory<Integer> {
	@Override
	public BrowserSession<Integer> create(UUID displayId, String resolvedUrl, int width, int height, String persistedUrl, double resumeTime, boolean resumePlaying) {
		return new RinkuBrowserSession(displayId, resolvedUrl, width, height, persistedUrl, resumeTime, resumePlaying);
	}
}
