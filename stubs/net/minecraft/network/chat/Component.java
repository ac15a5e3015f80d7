// Stand-in for Minecraft 1.20.1's Component (host: Minecraft); literal text with a style and child components, plus JSON.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.List;
import net.minecraft.ChatFormatting;

public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    /** empty */

    /** Own literal text only. */
    String text();

    /** getStyle */
    Style m_7383_();

    /** getSiblings */
    List<Component> m_7360_();

    /** This text plus all siblings' text, depth first. */
    default String getString() {
        StringBuilder b = new StringBuilder();
        appendTo(this, b);
        return b.toString();
    }

    private static void appendTo(Component c, StringBuilder b) {
        b.append(c.text());
        for (Component s : c.m_7360_()) appendTo(s, b);
    }

    final class Serializer {
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        private Serializer() {}

        /** toJson */
        public static String m_130703_(Component c) { return GSON.toJson(toTree(c)); }

        /** fromJson; accepts a plain string, an object or an array; null for JSON null. */
        public static MutableComponent m_130701_(String json) {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonNull() ? null : fromTree(e);
        }

        private static JsonElement toTree(Component c) {
            Style s = c.m_7383_();
            // Plain text with no style or siblings becomes a bare JSON string here; Minecraft's
            // serializer always writes an object with a "text" field.
            if (s.isEmpty() && c.m_7360_().isEmpty()) return new JsonPrimitive(c.text());
            JsonObject o = new JsonObject();
            o.addProperty("text", c.text());
            if (s.color != null) o.addProperty("color", s.color.getName());
            if (s.bold != null) o.addProperty("bold", s.bold);
            if (s.italic != null) o.addProperty("italic", s.italic);
            if (s.underlined != null) o.addProperty("underlined", s.underlined);
            if (s.strikethrough != null) o.addProperty("strikethrough", s.strikethrough);
            if (s.obfuscated != null) o.addProperty("obfuscated", s.obfuscated);
            if (s.clickEvent != null) {
                JsonObject ce = new JsonObject();
                ce.addProperty("action", s.clickEvent.m_130622_().getName());
                ce.addProperty("value", s.clickEvent.m_130623_());
                o.add("clickEvent", ce);
            }
            if (s.hoverEvent != null) {
                JsonObject he = new JsonObject();
                he.addProperty("action", s.hoverEvent.action().getName());
                he.add("contents", toTree(s.hoverEvent.m_130823_(HoverEvent.Action.f_130831_)));
                o.add("hoverEvent", he);
            }
            if (!c.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : c.m_7360_()) extra.add(toTree(sib));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent fromTree(JsonElement e) {
            if (e.isJsonPrimitive()) return Component.m_237113_(e.getAsString());
            if (e.isJsonArray()) {
                JsonArray a = e.getAsJsonArray();
                if (a.isEmpty()) throw new JsonParseException("Empty component array");
                MutableComponent first = fromTree(a.get(0));
                for (int i = 1; i < a.size(); i++) first.m_7220_(fromTree(a.get(i)));
                return first;
            }
            if (!e.isJsonObject()) throw new JsonParseException("Not a component: " + e);
            JsonObject o = e.getAsJsonObject();
            // An object without "text" gives empty text here; Minecraft throws JsonParseException
            // unless it finds another content key such as "translate".
            MutableComponent c = Component.m_237113_(o.has("text") ? o.get("text").getAsString() : "");
            Style s = Style.f_131099_;
            if (o.has("color")) s = s.m_131140_(ChatFormatting.byName(o.get("color").getAsString()));
            if (o.has("bold")) s = s.m_131136_(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.withItalic(o.get("italic").getAsBoolean());
            if (o.has("underlined")) s = s.m_131162_(o.get("underlined").getAsBoolean());
            if (o.has("strikethrough")) s = s.withStrikethrough(o.get("strikethrough").getAsBoolean());
            if (o.has("obfuscated")) s = s.withObfuscated(o.get("obfuscated").getAsBoolean());
            if (o.get("clickEvent") instanceof JsonObject ce && ce.has("action") && ce.has("value")) {
                ClickEvent.Action action = ClickEvent.Action.byName(ce.get("action").getAsString());
                if (action != null) s = s.m_131142_(new ClickEvent(action, ce.get("value").getAsString()));
            }
            // Only the f_130831_ hover action is kept and others are dropped; Minecraft also reads
            // item and entity hover events.
            if (o.get("hoverEvent") instanceof JsonObject he && he.has("action")
                    && HoverEvent.Action.byName(he.get("action").getAsString()) == HoverEvent.Action.f_130831_) {
                JsonElement contents = he.has("contents") ? he.get("contents") : he.get("value");
                if (contents != null && !contents.isJsonNull())
                    s = s.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, fromTree(contents)));
            }
            c.m_130948_(s);
            if (o.has("extra")) {
                JsonElement extra = o.get("extra");
                if (!extra.isJsonArray()) throw new JsonParseException("'extra' must be an array");
                for (JsonElement x : extra.getAsJsonArray()) c.m_7220_(fromTree(x));
            }
            return c;
        }
    }
}
