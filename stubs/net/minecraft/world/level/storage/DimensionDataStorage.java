// Stand-in for Minecraft 1.20.1's DimensionDataStorage (host: Minecraft): keeps a level's SavedData
// and writes each dirty one to <folder>/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            File file = folder.resolve(name + ".dat").toFile();
            try {
                // A read failure throws here, unlike Minecraft, which logs it and falls back to a
                // new object.
                data = file.isFile() ? load.apply(net.minecraft.nbt.NbtIo.m_128937_(file).m_128469_("data")) : create.get();
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    public void m_78151_() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().m_77764_()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            try {
                Files.createDirectories(folder);
                net.minecraft.nbt.NbtIo.m_128944_(root, folder.resolve(e.getKey() + ".dat").toFile());
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            e.getValue().m_77760_(false);
        }
    }
}
