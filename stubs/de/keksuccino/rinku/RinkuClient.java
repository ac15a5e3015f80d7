// Stand-in for Rinku's CEF client (host: Rinku/CEF); keeps message routers, load handlers and live browsers.
package de.keksuccino.rinku;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.cef.browser.CefMessageRouter;
import org.cef.handler.CefLoadHandlerAdapter;

public class RinkuClient {
    private final List<CefMessageRouter> routers = new CopyOnWriteArrayList<>();
    private final List<CefLoadHandlerAdapter> loadHandlers = new CopyOnWriteArrayList<>();
    private final List<RinkuBrowser> browsers = new CopyOnWriteArrayList<>();
    private final Handle handle = new Handle();

    RinkuClient() {}

    /** The underlying CEF client. */
    public class Handle {
        private Handle() {}
        /**
         * JCEF's CefClient offers many more calls, among them removing a router; this handle can
         * only add one to the list.
         */
        public void addMessageRouter(CefMessageRouter router) { routers.add(router); }
    }

    public Handle getHandle() { return handle; }
    public void addLoadHandler(CefLoadHandlerAdapter handler) { loadHandlers.add(handler); }

    public List<CefMessageRouter> routers() { return Collections.unmodifiableList(routers); }
    public List<CefLoadHandlerAdapter> loadHandlers() { return Collections.unmodifiableList(loadHandlers); }
    /** Browsers created and not yet closed. */
    public List<RinkuBrowser> browsers() { return Collections.unmodifiableList(browsers); }

    void register(RinkuBrowser browser) { browsers.add(browser); }
    void unregister(RinkuBrowser browser) { browsers.remove(browser); }
}
