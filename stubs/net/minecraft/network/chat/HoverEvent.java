// Stand-in for Minecraft 1.20.1's HoverEvent (host: Minecraft); a typed action plus its value (only show_text here).
package net.minecraft.network.chat;

import java.util.Objects;

public final class HoverEvent {
    public static final class Action<T> {
        /** SHOW_TEXT */
        public static final Action<Component> f_130831_ = new Action<>("show_text", Component.class);

        private final String name;
        private final Class<T> type;

        private Action(String name, Class<T> type) { this.name = name; this.type = type; }

        /** Lower-case name as used in JSON, e.g. "show_text". */
        public String getName() { return name; }

        static Action<?> byName(String name) { return f_130831_.name.equals(name) ? f_130831_ : null; }

        T cast(Object value) { return type.cast(value); }

        @Override public String toString() { return name; }
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = Objects.requireNonNull(action, "action");
        this.value = action.cast(Objects.requireNonNull(value, "value"));
    }

    Action<?> action() { return action; }

    /** getValue; null when the action differs. */
    public <T> T m_130823_(Action<T> wanted) { return wanted == action ? wanted.cast(value) : null; }

    @Override public boolean equals(Object o) { return o instanceof HoverEvent h && h.action == action && h.value.equals(value); }
    @Override public int hashCode() { return Objects.hash(action.name, value); }
    @Override public String toString() { return "HoverEvent{" + action + ", " + value + "}"; }
}
