// Stand-in for JCEF's CefMessageRouterHandlerAdapter (host: CEF via the Rinku mod); query callback only.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;

public abstract class CefMessageRouterHandlerAdapter {
    /** Return true when this handler takes the query (and answers it through the callback). */
    public boolean onQuery(CefBrowser browser, CefFrame frame, long queryId, String request, boolean persistent,
                           CefQueryCallback callback) {
        return false;
    }
}
