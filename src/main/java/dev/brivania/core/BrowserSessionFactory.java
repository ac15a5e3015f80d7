package dev.brivania.core;

import java.util.UUID;

/**
 * Builds one session for the given id, initial URL and pixel size, resuming the persisted page
 * at the given media time and play state.
 */
public interface BrowserSessionFactory<TTexture> {
    BrowserSession<TTexture> create(
            UUID id,
            String url,
            int width,
            int height,
            String persistedUrl,
            double resumeTime,
            boolean resumePlaying
    );
}
