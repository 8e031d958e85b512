// Stand-in for Minecraft's DefaultPlayerSkin: the default skin a UUID gets, slim or wide by its hash.
package net.minecraft.client.resources;

import java.util.UUID;

public final class DefaultPlayerSkin {
    private DefaultPlayerSkin() {
    }

    public static PlayerSkin get(UUID uuid) {
        return new PlayerSkin((uuid.hashCode() & 1) == 1 ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE);
    }

    /** The 1.20 form of the same choice. */
    public static String getSkinModelName(UUID uuid) {
        return get(uuid).model().id();
    }
}
