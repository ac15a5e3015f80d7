// Stand-in for JCEF's CefLoadHandlerAdapter (host: CEF via the Rinku mod); load-end callback only.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public abstract class CefLoadHandlerAdapter {
    public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {}
}
