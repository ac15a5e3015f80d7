/*
 * Runs a windowless Chromium page for one display and keeps the state needed to restore it. A
 * message router and a load handler are installed once and shared by all instances; each one
 * routes events back to the owning SafeBrowser through find. On load end, an injected script
 * blocks download-like links, offers a scroll-restore hook and seeks the largest media element,
 * then reports state every second. acceptStateReport validates each report, merges it under
 * grace-window rules and forwards it to ClientDisplays on the client thread. Host calls push
 * shared media state, volume and frame rate into the page, and close marks the instance disposed
 * so that later router and load callbacks ignore it.
 */
package dev.brivania;

import com.mojang.blaze3d.systems.RenderSystem;

import de.keksuccino.rinku.Rinku;
import de.keksuccino.rinku.RinkuBrowser;

import dev.brivania.core.BrowserRestoreState;
import dev.brivania.core.DisplayRules;
import dev.brivania.core.DistanceAudioPolicy;
import dev.brivania.core.RinkuPaintRate;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.CefMessageRouter;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefMessageRouterHandlerAdapter;

/**
 * Windowless CEF browser for a display.
 *
 * A JavaScript bridge injected on page load reports the page URL, scroll
 * position and the largest media element's source, position and play state
 * back to the client, and restores them after a reload. The reports come from
 * the remote page and are validated before they are stored.
 */
public final class SafeBrowser extends RinkuBrowser {
    /**
     * The router's query and cancel functions; the bridge script calls the query function by this
     * name.
     */
    private static final String QUERY_FN = "__brivaniaStateQuery";
    private static final String CANCEL_FN = "__brivaniaStateCancel";
    /**
     * Static and shared by every instance; it stays false if setup threw, so the next construction
     * tries again.
     */
    private static boolean bridgeReady;
    private static CefMessageRouter stateRouter;
    /**
     * Set once by close. find, the injectors and the queued state callback all check it, so a
     * closed browser gets no further script or state updates.
     */
    private volatile boolean disposed;
    private double lastMasterVolume = 1.0D;
    /**
     * Null until the first applyCefMuted call, so that first call always reaches setAudioMuted.
     */
    private Boolean lastAudioMuted;
    /**
     * Time in milliseconds of the last page gain push. It starts at 0 and is passed to
     * DistanceAudioPolicy for rate limiting.
     */
    private long lastVolumeUpdate;

    private final UUID displayId;
    /**
     * The resume fields are volatile because CEF callbacks write them while the public setters may
     * run on other threads.
     */
    private volatile String resumeUrl;
    private volatile double resumeTime;
    private volatile boolean resumePlaying;
    /**
     * Starts at -1, so setFpsLimit skips the CEF call only when the clamped value equals the
     * stored one.
     */
    private int fpsLimit = -1;
    private volatile double resumeScrollX;
    private volatile double resumeScrollY;
    /**
     * The page URL that the stored scroll offset belongs to. Scroll is restored only into a frame
     * whose URL matches it.
     */
    private volatile String viewportCheckpointUrl = "";
    /**
     * Deadlines in milliseconds. Until they pass, a report of a near-zero scroll or media time
     * does not overwrite a pending restore value.
     */
    private volatile long restoreViewportGraceUntilMs;
    private volatile long restoreMediaGraceUntilMs;

    /**
     * A null persisted URL becomes "" and a negative time becomes 0. The media grace window opens
     * for 8 s from construction and is never reopened.
     */
    public SafeBrowser(UUID displayId, String url, int width, int height, String persistedUrl, double resumeTime, boolean resumePlaying) {
        super(Rinku.getClient(), url, false);
        this.displayId = displayId;
        this.resumeUrl = persistedUrl == null ? "" : persistedUrl;
        this.resumeTime = Math.max(0.0D, resumeTime);
        this.resumePlaying = resumePlaying;
        this.restoreMediaGraceUntilMs = System.currentTimeMillis() + 8000L;
        // Runs before createImmediately, so the shared load handler is already registered when
        // this browser's first page finishes loading.
        ensureStateBridge();

        // An empty listener, so cursor shape changes from the page are dropped.
        setCursorChangeListener(cursor -> {
        });
        setCloseAllowed();
        createImmediately();
        resize(width, height);
    }

    /**
     * Normalises input the same way as the constructor, but leaves both grace windows untouched.
     */
    public void setResumeState(String url, double time, boolean playing) {
        this.resumeUrl = url == null ? "" : url;
        this.resumeTime = Math.max(0.0D, time);
        this.resumePlaying = playing;
    }

    /** Queue a scroll position and replay it after page resources have loaded. */
    public void setResumeViewport(double x, double y) {
        this.resumeScrollX = BrowserRestoreState.scroll(x);
        this.resumeScrollY = BrowserRestoreState.scroll(y);
        // Binds the offset to the current resume URL. A report from a different page later clears
        // the offset.
        this.viewportCheckpointUrl = this.resumeUrl;
        this.restoreViewportGraceUntilMs = System.currentTimeMillis() + 5000L;
    }

    /**
     * Called from onLoadEnd right after injectResumeBridge, so window.__awdRestoreViewport
     * normally exists by the time this runs.
     */
    private void injectViewportRestore(CefFrame frame) {
        if (this.disposed || frame == null || !frame.isValid()) {
            return;
        }
        double x = this.resumeScrollX;
        double y = this.resumeScrollY;
        // Offsets under half a pixel on both axes count as the top-left corner, and nothing is
        // sent.
        if (x < 0.5D && y < 0.5D) {
            return;
        }
        String frameUrl = frame.getURL();
        if (!sameUrl(frameUrl, this.viewportCheckpointUrl)) {
            return;
        }
        // fmt always prints a plain decimal, and the try/catch in the script covers pages where
        // the hook was never defined.
        String script = "(()=>{try{if(window.__awdRestoreViewport)window.__awdRestoreViewport("
            + fmt(x) + ',' + fmt(y) + ");}catch(_){}})();";
        try {
            frame.executeJavaScript(script, frame.getURL() == null ? "about:blank" : frame.getURL(), 0);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Synchronized, so concurrent constructors install only one router and one load handler.
     */
    private static synchronized void ensureStateBridge() {
        if (bridgeReady) {
            return;
        }
        try {
            CefMessageRouter.CefMessageRouterConfig config =
                new CefMessageRouter.CefMessageRouterConfig(QUERY_FN, CANCEL_FN);
            stateRouter = CefMessageRouter.create(config, new CefMessageRouterHandlerAdapter() {
                @Override
                public boolean onQuery(CefBrowser browser, CefFrame frame, long queryId, String request,
                                       boolean persistent, CefQueryCallback callback) {
                    SafeBrowser target = find(browser);
                    // Returning false leaves requests that are not "S|" state reports, or that
                    // come from unknown or disposed browsers, for other router handlers.
                    if (target == null || request == null || !request.startsWith("S|")) {
                        return false;
                    }
                    target.acceptStateReport(browser, request);
                    callback.success("ok");
                    return true;
                }
            });
            Rinku.getClient().getHandle().addMessageRouter(stateRouter);
            Rinku.getClient().addLoadHandler(new CefLoadHandlerAdapter() {
                @Override
                public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
                    SafeBrowser target = find(browser);
                    if (target != null && frame != null && frame.isValid()) {
                        target.injectResumeBridge(browser, frame);
                        target.injectViewportRestore(frame);
                    }
                }
            });
            bridgeReady = true;
        } catch (Throwable t) {
            BrivaNia.LOG.warn("BrivaNia media-resume bridge unavailable; browser rendering will continue", t);
        }
    }

    private static SafeBrowser find(CefBrowser browser) {
        return browser instanceof SafeBrowser b && !b.disposed ? b : null;
    }

    private void acceptStateReport(CefBrowser browser, String request) {
        // The -1 limit keeps trailing empty fields, so "S|0|0|0|" splits into 5 parts. Short
        // reports come in 5 fields and top-frame reports in 8.
        String[] p = request.split("\\|", -1);
        if ((p.length != 5 && p.length != 8) || !"S".equals(p[0])) {
            return;
        }
        boolean hasMedia = "1".equals(p[1]);
        // A time that is not a finite number counts as 0; capped at 604800 seconds (7 days).
        double time = finite(p[2], 0.0D, 7.0D * 24.0D * 60.0D * 60.0D, 0.0D);
        boolean playing = "1".equals(p[3]);
        String mediaSrc = decode(p[4]);
        // Only http(s) sources up to 16384 characters are kept; anything else becomes "".
        if (mediaSrc.length() > 16384 || (!mediaSrc.startsWith("https://") && !mediaSrc.startsWith("http://"))) {
            mediaSrc = "";
        }

        String reportedUrl = p.length == 8 ? decode(p[5]) : "";
        // Falls back to the browser's own URL when the reported one fails
        // BrowserRestoreState.safePageUrl, which happens for reports from iframes that send an
        // empty URL.
        String currentUrl = BrowserRestoreState.safePageUrl(reportedUrl) ? reportedUrl : browser.getURL();
        if (!BrowserRestoreState.safePageUrl(currentUrl)) {
            currentUrl = "";
        }
        // Iframes send -1. The -1 lower bound keeps that value, and the checks below treat any
        // negative scroll as "not reported".
        double scrollX = p.length == 8 ? finite(p[6], -1.0D, BrowserRestoreState.MAX_SCROLL, -1.0D) : -1.0D;
        double scrollY = p.length == 8 ? finite(p[7], -1.0D, BrowserRestoreState.MAX_SCROLL, -1.0D) : -1.0D;
        String url = currentUrl;
        String src = mediaSrc;
        if (!url.isEmpty()) {
            if (!sameUrl(url, this.viewportCheckpointUrl)) {
                // A different page does not inherit the previous page's
                // scroll offset or its viewport restore window.
                this.resumeScrollY = 0.0D;
                this.resumeScrollX = 0.0D;
                this.restoreViewportGraceUntilMs = 0L;
                this.viewportCheckpointUrl = url;
            }
            // Remember the page URL for restore.
            this.resumeUrl = url;
        }
        // Accepts a scroll value unless all three hold: it is under 0.5, a restore offset over 0.5
        // is stored, and the grace window is open. Example: with resumeScrollY 1200 and a report
        // of 0 at 2 s into the 5 s window, 1200 is kept.
        if (scrollX >= 0.0D && (!(scrollX < 0.5D) || !(this.resumeScrollX > 0.5D) || System.currentTimeMillis() >= this.restoreViewportGraceUntilMs)) {
            this.resumeScrollX = BrowserRestoreState.scroll(scrollX);
        }
        if (scrollY >= 0.0D && (!(scrollY < 0.5D) || !(this.resumeScrollY > 0.5D) || System.currentTimeMillis() >= this.restoreViewportGraceUntilMs)) {
            this.resumeScrollY = BrowserRestoreState.scroll(scrollY);
        }
        // Same rule for media with a 1 s threshold. A report of 0.2 s while resumeTime is 95
        // inside the 8 s window leaves both the time and the play flag unchanged.
        if (hasMedia && (!(time < 0.5D) || !(this.resumeTime > 1.0D) || System.currentTimeMillis() >= this.restoreMediaGraceUntilMs)) {
            // Keep the old media resume point if the page reports a reset to
            // 0:00 while the restore grace window is still open.
            this.resumeTime = time;
            this.resumePlaying = playing;
        }
        // Hands the update to the game client's executor, so ClientDisplays runs on the client
        // thread, and checks disposed again when it runs.
        Minecraft.m_91087_().execute(() -> {
            if (!this.disposed) {
                ClientDisplays.onBrowserState(this.displayId, url, src, hasMedia, time, playing, scrollX, scrollY);
            }
        });
    }

    /**
     * Runs for every frame that finishes loading. The script's __awdResumeBridge flag keeps it
     * from installing twice in one document.
     */
    private void injectResumeBridge(CefBrowser browser, CefFrame frame) {
        if (this.disposed) {
            return;
        }
        String current = browser.getURL();
        boolean restore = sameUrl(current, this.resumeUrl) && (this.resumeTime > 0.05D || this.resumePlaying);
        String time = String.format(Locale.ROOT, "%.3f", restore ? this.resumeTime : 0.0D);
        String play = (restore && this.resumePlaying) ? "true" : "false";
        // The script cancels clicks on anchors with a download attribute or a blob:/data: href and
        // makes window.open return null for such URLs. It retries the scroll restore 12 times, 300
        // ms apart, unless the user scrolls. It seeks the largest media element once, clamped to
        // 0.05 s before the end, and repeats on DOM changes for media added later. It reports at
        // 700 ms, then every second, and on pagehide.
        String js = "(()=>{if(window.__awdResumeBridge)return;window.__awdResumeBridge=true;"
            + "window.__awdDownloadsBlocked=true;"
            + "const blockDownload=(e)=>{try{const a=e.target&&e.target.closest?e.target.closest('a'):null;if(!a)return;const h=(a.getAttribute('href')||'').trim();"
            + "if(a.hasAttribute('download')||h.startsWith('blob:')||h.startsWith('data:')){e.preventDefault();e.stopImmediatePropagation();console.warn('[BrivaNia] Download blocked for stability');}}catch(_){}};"
            + "document.addEventListener('click',blockDownload,true);"
            + "document.addEventListener('auxclick',blockDownload,true);"
            + "const nativeOpen=window.open;window.open=function(url,...args){try{const h=String(url||'');if(h.startsWith('blob:')||h.startsWith('data:')){console.warn('[BrivaNia] Download-like popup blocked');return null;}}catch(_){}return nativeOpen.call(window,url,...args);};"
            + "let userScrolled=false;const cancelScroll=()=>{userScrolled=true;};"
            + "window.addEventListener('wheel',cancelScroll,{passive:true});window.addEventListener('touchstart',cancelScroll,{passive:true});"
            + "window.addEventListener('keydown',e=>{if(['PageUp','PageDown','Home','End','ArrowUp','ArrowDown','Space'].includes(e.code))cancelScroll();});"
            + "window.__awdRestoreViewport=(x,y)=>{if(window!==window.top||userScrolled)return;x=Math.max(0,Number(x)||0);y=Math.max(0,Number(y)||0);let tries=0;const apply=()=>{if(userScrolled)return;try{window.scrollTo(x,y);"
            + "if(document.scrollingElement){document.scrollingElement.scrollLeft=x;document.scrollingElement.scrollTop=y;}}catch(_){}"
            + "if(++tries<12)setTimeout(apply,300);};apply();};"
            + "const wanted=" + time + ",shouldPlay=" + play + ",restoreState=" + restore + ";"
            + "const pick=()=>{const a=[...document.querySelectorAll('video,audio')];if(!a.length)return null;"
            + "return a.sort((x,y)=>((y.clientWidth||0)*(y.clientHeight||0))-((x.clientWidth||0)*(x.clientHeight||0)))[0];};"
            + "const restore=()=>{const m=pick();if(!m||m.__awdRestored)return;m.__awdRestored=true;"
            + "const apply=()=>{try{if(wanted>.05){let t=wanted;if(Number.isFinite(m.duration)&&m.duration>0)t=Math.min(t,Math.max(0,m.duration-.05));m.currentTime=t;}"
            + "if(shouldPlay){const q=m.play();if(q&&q.catch)q.catch(()=>{});}else if(restoreState){m.pause();}}catch(e){}};"
            + "if(m.readyState>=1)apply();else m.addEventListener('loadedmetadata',apply,{once:true});};"
            + "const report=()=>{try{const m=pick();if(window!==window.top&&!m)return;const has=!!m;"
            + "const t=has&&Number.isFinite(m.currentTime)?Math.max(0,m.currentTime):0;"
            + "const p=!!(has&&!m.paused&&!m.ended);"
            + "let s=has?String(m.currentSrc||m.src||''):'';"
            + "if(!(s.startsWith('https://')||s.startsWith('http://')))s='';"
            + "if(window." + QUERY_FN + ")window." + QUERY_FN + "({request:'S|'+(has?'1':'0')+'|'+t.toFixed(3)+'|'+(p?'1':'0')+'|'+encodeURIComponent(s)+'|'+encodeURIComponent(window===window.top?location.href:'')+'|'+(window===window.top?(window.scrollX||0):-1)+'|'+(window===window.top?(window.scrollY||0):-1),persistent:false,"
            + "onSuccess:()=>{},onFailure:()=>{}});}catch(e){}};"
            + "restore();try{new MutationObserver(restore).observe(document.documentElement||document,{childList:true,subtree:true});}catch(e){}"
            + "setTimeout(report,700);setInterval(report,1000);addEventListener('pagehide',report);})();";
        try {
            frame.executeJavaScript(js, frame.getURL() == null ? "about:blank" : frame.getURL(), 0);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Compares after removing one trailing slash from each side. Null or blank input never
     * matches, so an empty checkpoint never triggers a restore.
     */
    private static boolean sameUrl(String a, String b) {
        if (a == null || b == null || a.isBlank() || b.isBlank()) return false;
        if (a.equals(b)) return true;
        String x = a.endsWith("/") ? a.substring(0, a.length() - 1) : a;
        String y = b.endsWith("/") ? b.substring(0, b.length() - 1) : b;
        return x.equals(y);
    }

    /**
     * The value goes through RinkuPaintRate.clamp before comparison, so out-of-range requests that
     * clamp to the current rate cost nothing.
     */
    public void setFpsLimit(int value) {
        int next = RinkuPaintRate.clamp(value);
        if (next != this.fpsLimit) {
            this.fpsLimit = next;
            setWindowlessFrameRate(next);
        }
    }

    /** Reload the current page, bypassing the cache. */
    public void hardReload() {
        if (this.disposed) {
            return;
        }
        reloadIgnoreCache();
    }

    /**
     * Sync the page's largest media element to a shared source, position and
     * play state.
     */
    public void applySharedMediaState(String mediaSrc, double time, boolean playing) {
        if (this.disposed) return;
        // Same 7-day cap as incoming reports. A negative time becomes 0 and is then formatted with
        // three decimals.
        double clamped = Math.max(0.0D, Math.min(7.0D * 24.0D * 60.0D * 60.0D, time));
        String t = String.format(Locale.ROOT, "%.3f", clamped);
        String p = playing ? "true" : "false";
        String safeSrc = mediaSrc == null ? "" : mediaSrc.trim();
        if (!(safeSrc.startsWith("https://") || safeSrc.startsWith("http://")) || safeSrc.length() > DisplayRules.MAX_URL_LENGTH) {
            safeSrc = "";
        }
        // Base64 carries the source into the script as a literal of letters, digits and +/=, so
        // quotes in the URL cannot end the string.
        String src64 = Base64.getEncoder().encodeToString(safeSrc.getBytes(StandardCharsets.UTF_8));
        // Seeks only when the element drifts more than 0.75 s from the target; a 10.3 s element
        // with a 10.0 s target is left alone. When the source differs it is swapped and loaded,
        // and the seek waits for loadedmetadata.
        String js = "(()=>{try{const a=[...document.querySelectorAll('video,audio')];if(!a.length)return;"
            + "const m=a.sort((x,y)=>((y.clientWidth||0)*(y.clientHeight||0))-((x.clientWidth||0)*(x.clientHeight||0)))[0];"
            + "const wanted=" + t + ",shouldPlay=" + p + ";const src=atob('" + src64 + "');const apply=()=>{try{"
            + "if(Number.isFinite(m.currentTime)&&Math.abs(m.currentTime-wanted)>.75){let q=wanted;"
            + "if(Number.isFinite(m.duration)&&m.duration>0)q=Math.min(q,Math.max(0,m.duration-.05));"
            + "m.currentTime=q;}if(shouldPlay){if(m.paused||m.ended){const r=m.play();if(r&&r.catch)r.catch(()=>{});}}"
            + "else if(!m.paused)m.pause();}catch(e){}};"
            + "if(src&&String(m.currentSrc||m.src||'')!==src){m.src=src;m.load();"
            + "if(m.readyState>=1)apply();else m.addEventListener('loadedmetadata',apply,{once:true});}"
            + "else apply();}catch(e){}})();";
        try { executeJavaScript(js, getURL() == null ? "about:blank" : getURL(), 0); } catch (Throwable ignored) {}
    }

    /** Apply distance/master volume to pages and CEF's global speaker mute. */
    public void setMasterVolume(double value) {
        if (this.disposed) return;
        // recoveringFromMute is read before any state changes, so the first gain after a mute can
        // bypass the rate limit if the policy allows it.
        double v = DistanceAudioPolicy.gain(value);
        boolean recoveringFromMute = Boolean.TRUE.equals(this.lastAudioMuted);
        this.lastMasterVolume = v;

        // When muting, page volumes are left as they were and only the CEF speaker is muted.
        if (DistanceAudioPolicy.shouldMuteCef(false, v)) {
            applyCefMuted(true);
            return;
        }

        long now = System.currentTimeMillis();
        if (!DistanceAudioPolicy.shouldSendPageGain(v, recoveringFromMute, now, this.lastVolumeUpdate)) {
            // Rate-limit page volume updates.
            return;
        }
        this.lastVolumeUpdate = now;
        String valueText = fmt(v);
        // Scale each media element's own base volume instead of overwriting it.
        // A volume change made by the page itself is adopted as the new base.
        String js = "(()=>{try{const v=" + valueText + ";"
            + "for(const e of document.querySelectorAll('video,audio')){"
            + "const baseRaw=e.dataset.awdBaseVolume,appliedRaw=e.dataset.awdAppliedVolume;"
            + "let base=baseRaw===undefined?e.volume:Number(baseRaw);"
            + "if(!Number.isFinite(base))base=e.volume;"
            + "if(appliedRaw!==undefined&&Math.abs(e.volume-Number(appliedRaw))>.02)base=e.volume;"
            + "base=Math.max(0,Math.min(1,base));e.dataset.awdBaseVolume=String(base);"
            + "const target=Math.max(0,Math.min(1,base*v));"
            + "if(Math.abs(e.volume-target)>.002){e.dataset.awdAppliedVolume=String(target);e.volume=target;}"
            + "else e.dataset.awdAppliedVolume=String(target);}}catch(_){}})();";
        // Example: an element at 0.8 with gain 0.5 gets 0.4. If the page later sets it to 1.0,
        // which differs from 0.4 by more than 0.02, 1.0 becomes the base and the next target is
        // 0.5.
        try { executeJavaScript(js, getURL() == null ? "about:blank" : getURL(), 0); } catch (Throwable ignored) {}
        // Unmutes only after the page gain has been sent, and applyCefMuted skips the call if CEF
        // is already unmuted.
        applyCefMuted(false);
    }

    /**
     * Caches the last state, so repeated calls with the same value do not reach CEF.
     */
    private void applyCefMuted(boolean muted) {
        if (this.lastAudioMuted != null && this.lastAudioMuted == muted) return;
        setAudioMuted(muted);
        this.lastAudioMuted = muted;
    }

    /**
     * Malformed percent escapes throw in URLDecoder; they become "", which every caller then
     * treats as absent.
     */
    private static String decode(String value) {
        try { return URLDecoder.decode(value, StandardCharsets.UTF_8); }
        catch (Throwable ignored) { return ""; }
    }

    /**
     * Clamps a parsed value into [min, max]. Parse errors, NaN and infinities return the fallback;
     * for example, "1e9" as a media time becomes 604800 and "NaN" becomes 0.
     */
    private static double finite(String value, double min, double max, double fallback) {
        try {
            double d = Double.parseDouble(value);
            return Double.isFinite(d) ? Math.max(min, Math.min(max, d)) : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Locale.ROOT keeps the decimal point a dot whatever the system locale, so the number is valid
     * JavaScript.
     */
    private static String fmt(double d) {
        return String.format(Locale.ROOT, "%.6f", Double.isFinite(d) ? d : 0.0D);
    }

    /** OpenGL texture id of the browser surface, or 0 when unavailable. */
    public int textureId() {
        // Any failure reading the renderer's texture also yields 0.
        if (this.disposed) return 0;
        try { return getRenderer().getTextureID(); } catch (Throwable ignored) { return 0; }
    }

    @Override
    public void close() {
        // Must run on the render thread. Setting disposed before super.close makes find ignore
        // this browser during and after teardown.
        RenderSystem.assertOnRenderThread();
        if (this.disposed) {
            return;
        }
        // Close only once.
        this.disposed = true;
        super.close();
    }
}
