// Stand-in for Minecraft 1.20.1's ClickEvent (host: Minecraft); an action plus its text value.
package net.minecraft.network.chat;

import java.util.Locale;
import java.util.Objects;

public final class ClickEvent {
    public enum Action {
        OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD;

        /** Lower-case name as used in JSON, e.g. "run_command". */
        public String getName() { return name().toLowerCase(Locale.ROOT); }

        /** Null when unknown. */
        public static Action byName(String name) {
            for (Action a : values()) if (a.getName().equals(name)) return a;
            return null;
        }
    }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = Objects.requireNonNull(action, "action");
        this.value = Objects.requireNonNull(value, "value");
    }

    public Action m_130622_() { return action; }
    public String m_130623_() { return value; }

    @Override public boolean equals(Object o) { return o instanceof ClickEvent c && c.action == action && c.value.equals(value); }
    @Override public int hashCode() { return Objects.hash(action, value); }
    @Override public String toString() { return "ClickEvent{" + action.getName() + ", " + value + "}"; }
}
