// Stand-in for JCEF's CefBrowser (host: CEF via the Rinku mod); only what the mod calls.
package org.cef.browser;

public interface CefBrowser {
    String getURL();
    CefFrame getMainFrame();
    void executeJavaScript(String code, String url, int line);
}
