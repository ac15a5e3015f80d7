// Stand-in for Minecraft 1.20.1's ShaderInstance (host: Minecraft's renderer); reads the shader JSON, compiles nothing.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * Loads {@code <ns>:shaders/core/<path>.json}: its "uniforms" ({name, type, count, values}),
 * "samplers" ({name}) and the "vertex"/"fragment" program names, whose .vsh/.fsh files must exist
 * under shaders/core/. A program name without a namespace means minecraft, as in the game. Any
 * missing file or malformed JSON throws IOException.
 */
public class ShaderInstance {
    private final String name;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final List<String> samplers = new ArrayList<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name.m_135815_();
        ResourceLocation json = new ResourceLocation(name.m_135827_(), "shaders/core/" + name.m_135815_() + ".json");
        JsonObject root;
        try (InputStream in = require(provider, json).m_215507_()) {
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader JSON " + json + ": " + e.getMessage(), e);
        }
        try {
            for (String kind : new String[] {"vertex", "fragment"}) {
                if (!root.has(kind)) throw new IOException("Shader " + json + " names no " + kind + " program");
                ResourceLocation program = new ResourceLocation(root.get(kind).getAsString());
                require(provider, new ResourceLocation(program.m_135827_(),
                        "shaders/core/" + program.m_135815_() + (kind.equals("vertex") ? ".vsh" : ".fsh")));
            }
            if (root.has("samplers"))
                for (JsonElement e : root.getAsJsonArray("samplers")) samplers.add(e.getAsJsonObject().get("name").getAsString());
            if (root.has("uniforms"))
                for (JsonElement e : root.getAsJsonArray("uniforms")) {
                    JsonObject u = e.getAsJsonObject();
                    String uname = u.get("name").getAsString();
                    int count = u.has("count") ? u.get("count").getAsInt() : 1;
                    float[] values = new float[count];
                    if (u.has("values")) {
                        var list = u.getAsJsonArray("values");
                        if (list.size() != count)
                            throw new IOException("Uniform " + uname + " in " + json + " has " + list.size() + " values, count " + count);
                        for (int i = 0; i < count; i++) values[i] = list.get(i).getAsFloat();
                    }
                    uniforms.put(uname, new Uniform(uname, count, values));
                }
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader JSON " + json + ": " + e.getMessage(), e);
        }
    }

    /** A built-in shader with no uniforms or samplers (GameRenderer's). */
    ShaderInstance(String name) { this.name = name; }

    /** getUniform: null for a name the JSON did not declare. */
    public Uniform m_173348_(String name) { return uniforms.get(name); }

    public String getName() { return name; }
    /** Declared uniforms, in order. */
    public java.util.Collection<Uniform> uniforms() { return Collections.unmodifiableCollection(uniforms.values()); }
    /** Declared sampler names, in order. */
    public List<String> samplers() { return Collections.unmodifiableList(samplers); }

    @Override public String toString() { return "ShaderInstance[" + name + "]"; }

    private static Resource require(ResourceProvider provider, ResourceLocation location) throws IOException {
        Optional<Resource> found = provider.m_213713_(location);
        if (found == null || found.isEmpty()) throw new FileNotFoundException(location.toString());
        return found.get();
    }
}
