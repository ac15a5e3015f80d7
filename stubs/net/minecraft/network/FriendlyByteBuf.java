// Stand-in for Minecraft 1.20.1's FriendlyByteBuf (host: Minecraft); a growable byte buffer with a read index (no netty).
package net.minecraft.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/** Big-endian; strings are a VarInt byte length + UTF-8; NBT is a 0 marker for null, else NbtIo's format. */
public class FriendlyByteBuf {
    private static final int MAX_STRING = 32767;
    private byte[] data = new byte[64];
    private int writerIndex, readerIndex;

    public FriendlyByteBuf() {}

    /** A buffer to read the given bytes from. */
    public FriendlyByteBuf(byte[] bytes) {
        data = Arrays.copyOf(bytes, Math.max(64, bytes.length));
        writerIndex = bytes.length;
    }

    // --- raw bytes ---
    private void put(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
    }

    private int take() {
        if (readerIndex >= writerIndex)
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + 1 exceeds writerIndex(" + writerIndex + ")");
        return data[readerIndex++] & 0xFF;
    }

    private void need(int n) {
        if (n < 0 || n > readableBytes())
            throw new IndexOutOfBoundsException("need " + n + " bytes, only " + readableBytes() + " readable");
    }

    private void writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { put((v & 0x7F) | 0x80); v >>>= 7; }
        put(v);
    }

    private int readVarInt() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            int b = take();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    // --- strings ---
    /** writeUtf, max 32767 chars. */
    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, MAX_STRING); }

    /** writeUtf; IllegalArgumentException when longer than maxLength chars. */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Throws IllegalArgumentException here, where Minecraft throws netty's EncoderException.
        if (s.length() > maxLength)
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(b.length);
        for (byte x : b) put(x);
        return this;
    }

    /** readUtf, max 32767 chars. */
    public String m_130277_() { return m_130136_(MAX_STRING); }

    /** readUtf; IllegalStateException when the decoded string is longer than maxLength chars. */
    public String m_130136_(int maxLength) {
        int len = readVarInt();
        // Failures here are IllegalStateException, where Minecraft throws netty's
        // DecoderException.
        if (len < 0 || len > maxLength * 3)
            throw new IllegalStateException("Encoded string too long (" + len + " bytes, max " + maxLength * 3 + ")");
        need(len);
        String s = new String(data, readerIndex, len, StandardCharsets.UTF_8);
        readerIndex += len;
        if (s.length() > maxLength)
            throw new IllegalStateException("String too long (" + s.length() + " characters, max " + maxLength + ")");
        return s;
    }

    // --- UUID and NBT ---
    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    /** writeNbt; null writes a single 0 marker. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) { put(0); return this; }
        try {
            NbtIo.m_128941_(tag, new DataOutputStream(new OutputStream() {
                @Override public void write(int b) { put(b); }
            }));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** readNbt; null for the 0 marker. */
    public CompoundTag m_130260_() {
        // No size budget applies here, where Minecraft's readNbt rejects payloads over 2097152
        // bytes; the bytes follow NbtIo's format.
        need(1);
        if (data[readerIndex] == 0) { readerIndex++; return null; }
        try {
            return NbtIo.m_128928_(new DataInputStream(new InputStream() {
                @Override public int read() { return readerIndex < writerIndex ? take() : -1; }
            }));
        } catch (IOException e) {
            throw new IllegalStateException("Bad NBT in buffer", e);
        }
    }

    // --- primitives ---
    public FriendlyByteBuf writeBoolean(boolean v) { put(v ? 1 : 0); return this; }
    public boolean readBoolean() { return take() != 0; }

    public FriendlyByteBuf writeInt(int v) {
        put(v >>> 24); put(v >>> 16); put(v >>> 8); put(v);
        return this;
    }
    public int readInt() {
        need(4);
        return take() << 24 | take() << 16 | take() << 8 | take();
    }

    private void writeLong(long v) { writeInt((int) (v >>> 32)); writeInt((int) v); }
    private long readLong() { need(8); return (long) readInt() << 32 | (readInt() & 0xFFFFFFFFL); }

    public FriendlyByteBuf writeDouble(double v) { writeLong(Double.doubleToRawLongBits(v)); return this; }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public int readableBytes() { return writerIndex - readerIndex; }

    /** Copy of all bytes written so far. */
    public byte[] array() { return Arrays.copyOf(data, writerIndex); }
}
