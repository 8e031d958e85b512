// Stand-in for Minecraft's CommandBuildContext, handed to command registration; the mod does not read it.
package net.minecraft.commands;

public interface CommandBuildContext {
}
