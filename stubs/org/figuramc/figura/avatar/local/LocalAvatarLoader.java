// Stand-in for Figura's LocalAvatarLoader: reads an avatar folder (avatar.json + .lua files) into NBT.
package org.figuramc.figura.avatar.local;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;

import org.figuramc.figura.FiguraMod;
import org.figuramc.figura.avatar.UserData;

public final class LocalAvatarLoader {
    /** Sets {metadata: avatar.json text, scripts: {relative/path/without/.lua: source}} on the main avatar. */
    public static void loadAvatar(Path folder, UserData user) {
        Path metadata = folder.resolve("avatar.json");
        if (!Files.isRegularFile(metadata)) {
            FiguraMod.LOGGER.warn("No avatar.json in {}", folder);
            return;
        }
        try (Stream<Path> walk = Files.walk(folder)) {
            // Only .lua files and avatar.json go into the NBT, while Figura also packs the
            // folder's models, textures and sounds.
            List<Path> files = walk.filter(p -> p.toString().endsWith(".lua") && Files.isRegularFile(p)).toList();
            CompoundTag scripts = new CompoundTag();
            for (Path file : files) {
                String name = folder.relativize(file).toString().replace('\\', '/');
                scripts.putString(name.substring(0, name.length() - 4), Files.readString(file));
            }
            CompoundTag nbt = new CompoundTag();
            nbt.putString("metadata", Files.readString(metadata));
            nbt.put("scripts", scripts);
            user.getMainAvatar().nbt = nbt;
        } catch (IOException e) {
            FiguraMod.LOGGER.error("Could not load avatar {}: {}", folder, e.toString());
        }
    }
}
