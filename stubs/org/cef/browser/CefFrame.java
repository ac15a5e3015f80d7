// Stand-in for JCEF's CefFrame (host: CEF via the Rinku mod); only what the mod calls.
package org.cef.browser;

public interface CefFrame {
    boolean isValid();
    String getURL();
    void executeJavaScript(String code, String url, int line);
}
