// Stand-in host's console: the start of the program. It reads one player action a line from standard
// input, performs it through Host, prints what the player sees, and saves and exits at the end of
// its input. The first argument, if any, is the run folder (default: run).
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public final class HostConsole {
    private final Host host;
    private final Consumer<String> out;

    public HostConsole(Host host, Consumer<String> out) {
        this.host = host;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        Consumer<String> out = System.out::println;
        HostConsole console = new HostConsole(new Host(runDir, out), out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            out.accept("> " + line);
            try {
                console.run(line);
            } catch (RuntimeException ex) {
                out.accept("error: " + ex);
            }
        }
        console.host.shutdown();
    }

    /** Performs one action line. */
    public void run(String line) {
        String actor = null;
        String rest = line.trim();
        if (rest.startsWith("as ")) {
            String[] parts = rest.split(" ", 3);
            actor = parts[1];
            rest = parts.length > 2 ? parts[2] : "";
        }
        if (rest.startsWith("/")) {
            host.command(actor, rest);
            return;
        }
        String[] w = rest.split(" ");
        List<String> args = Arrays.asList(w).subList(1, w.length);
        String who = actor;
        switch (w[0]) {
            case "join" -> host.join(w[1]);
            case "leave" -> host.leave(w[1]);
            case "look" -> host.look(who, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
            case "tp" -> host.teleport(who, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "sneak" -> host.sneak(who, w[1].equals("on"));
            case "hold" -> host.hold(who, w[1]);
            case "use" -> {
                if (w[1].equals("console")) host.useConsole();
                else host.useRemote();
            }
            case "craft" -> host.craft(who, args);
            case "inventory" -> host.inventory(who).forEach(out);
            case "dimension" -> host.changeDimension(who == null ? host.localName() : who, w[1]);
            case "respawn" -> host.respawn(who == null ? host.localName() : who);
            case "restart" -> host.restart();
            case "vanilla" -> host.vanilla(w[1]);
            case "key" -> host.key(w[1], (args.contains("shift") ? 1 : 0) | (args.contains("ctrl") ? 2 : 0) | (args.contains("alt") ? 4 : 0));
            case "click" -> {
                if (w.length >= 3 && isNumber(w[1]) && isNumber(w[2])) {
                    host.click(Double.parseDouble(w[1]), Double.parseDouble(w[2]), args.contains("right") ? 1 : 0);
                } else if (!host.clickLabel(rest.substring(6))) {
                    out.accept("no widget labelled " + rest.substring(6));
                }
            }
            case "drag" -> host.drag(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "scroll" -> host.scroll(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "type" -> host.type(rest.substring(5));
            case "screen" -> host.describeScreen().forEach(out);
            case "frame" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) host.frame();
            }
            case "wait" -> sleep(Long.parseLong(w[1]));
            case "clipboard" -> host.client().f_91068_.m_90911_(rest.substring(10));
            case "page" -> host.page(w[1], w[2]);
            case "browsers" -> host.describeBrowsers().forEach(out);
            case "hud" -> host.describeHud().forEach(out);
            case "draws" -> host.describeDraws().forEach(out);
            default -> out.accept("unknown action: " + w[0]);
        }
    }

    private static boolean isNumber(String s) {
        return s.matches("-?\\d+(\\.\\d+)?");
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
