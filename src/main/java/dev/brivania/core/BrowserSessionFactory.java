package dev.brivania.core;

import java.util.UUID;

/**
 * Builds one session for the given id, initial URL and pixel size.
 */
public interface BrowserSessionFactory<TTexture> {
    BrowserSession<TTexture> create(
            UUID id,
            String url,
            int width,
            int height,
            String userAgent,
            double devicePixelRatio,
            boolean backgroundColorEnabled
    );
}
