// Stand-in for Minecraft 1.20.1's NbtIo (host: Minecraft); reads/writes compounds in a small binary format of our own.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Format: type byte, name, payload; strings are int length + UTF-8; compounds end with type 0. */
public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {}

    /** readCompressed (GZIP file). */
    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            return m_128928_(in);
        }
    }

    /** writeCompressed (GZIP file). */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            m_128941_(tag, out);
        }
    }

    /** write, uncompressed. */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        writeString(out, "");
        writePayload(tag, out);
    }

    /** read, uncompressed. */
    public static CompoundTag m_128928_(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != 10) throw new IOException("Root tag must be a compound, got type " + type);
        readString(in);
        return (CompoundTag) readPayload(type, in, 0);
    }

    /**
     * Writes an int length and standard UTF-8, where Minecraft uses DataOutput.writeUTF (unsigned
     * short length, modified UTF-8), so neither can read the other's files.
     */
    private static void writeString(DataOutput out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > 64 * 1024 * 1024) throw new IOException("Bad string length " + n);
        byte[] b = new byte[n];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static void writePayload(Tag t, DataOutput out) throws IOException {
        if (t instanceof ByteTag b) out.writeByte(b.value);
        else if (t instanceof IntTag i) out.writeInt(i.value);
        else if (t instanceof LongTag l) out.writeLong(l.value);
        else if (t instanceof DoubleTag d) out.writeDouble(d.value);
        else if (t instanceof StringTag s) writeString(out, s.value);
        else if (t instanceof IntArrayTag a) {
            out.writeInt(a.value.length);
            for (int v : a.value) out.writeInt(v);
        } else if (t instanceof ListTag l) {
            out.writeByte(l.elementType());
            out.writeInt(l.size());
            for (Tag e : l) writePayload(e, out);
        } else if (t instanceof CompoundTag c) {
            for (String key : c.m_128431_()) {
                Tag v = c.m_128423_(key);
                out.writeByte(v.m_7060_());
                writeString(out, key);
                writePayload(v, out);
            }
            out.writeByte(0);
        } else throw new IOException("Unknown tag " + t.getClass().getName());
    }

    private static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("NBT nested too deeply");
        switch (type) {
            case 1: return new ByteTag(in.readByte());
            case 3: return new IntTag(in.readInt());
            case 4: return new LongTag(in.readLong());
            case 6: return new DoubleTag(in.readDouble());
            case 8: return StringTag.m_129297_(readString(in));
            case 11: {
                int n = checkCount(in.readInt());
                int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case 9: {
                byte elem = in.readByte();
                int n = checkCount(in.readInt());
                ListTag l = new ListTag();
                if (n > 0 && elem == 0) throw new IOException("Non-empty list without element type");
                for (int i = 0; i < n; i++) l.add(readPayload(elem, in, depth + 1));
                return l;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String key = readString(in);
                    c.m_128365_(key, readPayload(t, in, depth + 1));
                }
                return c;
            }
            // Types 2, 5, 7 and 12 (short, float, byte array, long array) raise IOException here;
            // Minecraft reads them.
            default: throw new IOException("Unknown tag type " + type);
        }
    }

    private static int checkCount(int n) throws IOException {
        if (n < 0 || n > 16 * 1024 * 1024) throw new IOException("Bad element count " + n);
        return n;
    }
}
