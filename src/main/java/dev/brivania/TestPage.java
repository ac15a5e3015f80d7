/*
 * Builds a self-contained interaction test page and returns it as a data: URL, so a display can
 * load it without any server. The page has four corner buttons, a center button, a text input, a
 * right-click handler, a ticking counter, an animated dot and a tall footer to scroll to; each
 * input updates a status line.
 */
package dev.brivania;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class TestPage {
    /**
     * Each button turns green and names itself in the status line when clicked. The counter
     * advances every 100 ms, and the 120vh footer makes sure the page can scroll.
     */
    private static final String HTML = """
            <!doctype html><meta charset="utf-8"><title>BrivaNia Test</title>
            <style>*{box-sizing:border-box}body{margin:0;background:#11243a;color:white;font:26px sans-serif}header{text-align:center;padding:22px;background:#166477}button,input{font:24px sans-serif;padding:18px;border:3px solid #fff;border-radius:8px}button{background:#ecae3b;color:#11243a;cursor:pointer}.grid{height:calc(100vh - 110px);display:grid;grid-template-columns:1fr 1fr 1fr;grid-template-rows:1fr 1fr 1fr;padding:12px;gap:12px}.grid>*{align-self:center;justify-self:center}.tl{grid-area:1/1}.tr{grid-area:1/3}.c{grid-area:2/2}.bl{grid-area:3/1}.br{grid-area:3/3}#ball{width:40px;height:40px;background:#ff4b79;border-radius:50%;display:inline-block;animation:move 2s linear infinite alternate}@keyframes move{to{transform:translateX(160px)}}footer{height:120vh;background:linear-gradient(#166477,#512564);padding:50px}#state{font-size:20px}</style>
            <header>AIR WEB DISPLAY · LIVE TEST <span id="clock"></span><div id="state">Click all 5 targets · right click · type · scroll</div><i id="ball"></i></header>
            <div class="grid"><button class="tl">TOP LEFT</button><button class="tr">TOP RIGHT</button><div class="c"><button>CENTER</button><br><input placeholder="Type here" size="16"></div><button class="bl">BOTTOM LEFT</button><button class="br">BOTTOM RIGHT</button></div><footer>SCROLL SUCCESS · This page is rendered by Chromium inside the world.</footer>
            <script>let n=0;setInterval(()=>document.querySelector('#clock').textContent=(++n)+' ticks',100);document.querySelectorAll('button').forEach(b=>b.onclick=()=>{b.style.background='#58dc9c';document.querySelector('#state').textContent='CLICK OK: '+b.textContent});document.oncontextmenu=e=>{e.preventDefault();document.querySelector('#state').textContent='RIGHT CLICK OK'};document.querySelector('input').oninput=e=>document.querySelector('#state').textContent='TYPING: '+e.target.value;</script>
            """;

    /**
     * The page is encoded as UTF-8 Base64 and not percent-encoded, so its quotes, # and %
     * characters need no escaping in the URL.
     */
    static String url() {
        return "data:text/html;base64,"
            + Base64.getEncoder().encodeToString(HTML.getBytes(StandardCharsets.UTF_8));
    }
}
