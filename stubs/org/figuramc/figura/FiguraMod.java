// Stand-in for Figura's FiguraMod: its log and its folder in the game directory.
package org.figuramc.figura;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FiguraMod {
    public static final Logger LOGGER = LoggerFactory.getLogger("figura");

    public static Path getFiguraDirectory() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("figura");
    }
}
