// Stand-in for Minecraft 1.20.1's Uniform (host: Minecraft's renderer); keeps the last values set, no GL upload.
package com.mojang.blaze3d.shaders;

import java.util.Arrays;

/** Holds count floats; setting more values than count throws IllegalArgumentException. */
public class Uniform {
    private final String name;
    private final float[] values;
    private boolean set;

    public Uniform(String name, int count, float[] initial) {
        this.name = name;
        this.values = new float[Math.max(1, count)];
        if (initial != null) System.arraycopy(initial, 0, values, 0, Math.min(initial.length, values.length));
    }

    /** set(x, y) */
    public void m_7971_(float x, float y) { put(x, y); }
    /** set(x) */
    public void m_5985_(float x) { put(x); }

    public String name() { return name; }
    /** A copy of the current values (count long). */
    public float[] values() { return values.clone(); }
    /** Whether a value was set since the shader was loaded. */
    public boolean isSet() { return set; }

    private void put(float... v) {
        if (v.length > values.length)
            throw new IllegalArgumentException("Uniform " + name + " holds " + values.length + " value(s), got " + v.length);
        System.arraycopy(v, 0, values, 0, v.length);
        set = true;
    }

    @Override public String toString() { return name + Arrays.toString(values); }
}
