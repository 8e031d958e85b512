package io.github.miderio.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_2168;

/**
 * Finds the avatar folders (folders holding an avatar.json) below the server's models folder.
 */
public final class ModelDiscovery {
    private ModelDiscovery() {
    }

    public static List<String> discoverModelPaths(class_2168 source) {
        Path root = source.method_9211().method_3831().resolve("models");
        if (!Files.isDirectory(root)) {
            return List.of();
        }
        try (Stream<Path> paths = Files.walk(root)) {
            // Paths are relative to models/ and '/'-separated, as the model commands take them.
            return paths.filter(path -> !path.equals(root) && Files.isRegularFile(path.resolve("avatar.json")))
                    .map(path -> root.relativize(path).toString().replace(File.separatorChar, '/'))
                    .sorted()
                    .toList();
        } catch (IOException exception) {
            return List.of();
        }
    }
}
