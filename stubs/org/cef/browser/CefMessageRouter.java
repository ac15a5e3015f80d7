// Stand-in for JCEF's CefMessageRouter (host: CEF via the Rinku mod); pairs a JS function name with one handler.
package org.cef.browser;

import org.cef.handler.CefMessageRouterHandlerAdapter;

public class CefMessageRouter {
    public static class CefMessageRouterConfig {
        /** Name of the window function a page calls to send a query. */
        public String jsQueryFunction;
        public String jsCancelFunction;

        public CefMessageRouterConfig(String jsQueryFunction, String jsCancelFunction) {
            this.jsQueryFunction = jsQueryFunction;
            this.jsCancelFunction = jsCancelFunction;
        }
    }

    private final CefMessageRouterConfig config;
    private final CefMessageRouterHandlerAdapter handler;

    private CefMessageRouter(CefMessageRouterConfig config, CefMessageRouterHandlerAdapter handler) {
        this.config = config;
        this.handler = handler;
    }

    public static CefMessageRouter create(CefMessageRouterConfig config, CefMessageRouterHandlerAdapter handler) {
        return new CefMessageRouter(config, handler);
    }

    public CefMessageRouterConfig config() { return config; }
    public CefMessageRouterHandlerAdapter handler() { return handler; }
}
