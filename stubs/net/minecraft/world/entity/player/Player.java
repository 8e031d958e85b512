// Stand-in for Minecraft's Player: a living entity with a name.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * The name is a settable field; the game reads it from the GameProfile.
 */
public class Player extends LivingEntity {
    private String name = "Player";

    public Player(EntityType<?> type, Level level) {
        super(type, level);
    }

    public String getScoreboardName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Component getDisplayName() {
        return Component.literal(name);
    }
}
