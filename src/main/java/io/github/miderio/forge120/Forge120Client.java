/*
 * Connects the mod's network handlers to an optional Figura bridge on the client. bootstrap must
 * run first: it loads the bridge by reflection and stores it in the static compat field, and every
 * other method does nothing while that field is null. onActionInfoRequest asks the bridge for slot
 * descriptions, adds the entity's type and assigned model path, and sends the answer back to the
 * server.
 */
package io.github.miderio.forge120;

import com.mojang.logging.LogUtils;

import io.github.miderio.core.network.ActionInfoPayload;
import io.github.miderio.core.network.ActionRunPayload;
import io.github.miderio.core.network.ModelSyncPayload;
import io.github.miderio.forge120.client.MiderioFiguraCompat;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;

import org.slf4j.Logger;

public final class Forge120Client {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Null until bootstrap succeeds and stays null when Figura is missing, which makes every
     * handler a no-op.
     */
    private static MiderioFiguraCompat compat;

    private Forge120Client() {
    }

    public static void bootstrap() {
        try {
            // Probe for Figura without initializing it before loading the bridge reflectively
            Class.forName("org.figuramc.figura.avatar.AvatarManager", false, Forge120Client.class.getClassLoader());
            // Loaded by name so the bridge class, which depends on Figura, is only linked after
            // the probe above has passed.
            compat = (MiderioFiguraCompat) Class.forName("io.github.miderio.forge120.client.Forge120FiguraCompat").getDeclaredConstructor().newInstance();
            LOGGER.info("Miderio Figura bridge enabled on Forge client");
        } catch (Throwable ignored) {
            compat = null;
            LOGGER.warn("Miderio Figura bridge is disabled because Figura is not available on this client");
        }
    }

    public static void onModelSync(ModelSyncPayload payload) {
        if (compat != null) {
            compat.onModelSync(payload);
        }
    }

    public static void onActionRun(ActionRunPayload payload) {
        if (compat != null) {
            compat.onActionRun(payload);
        }
    }

    public static void onActionInfoRequest(int entityId, UUID entityUuid) {
        if (compat == null || Minecraft.m_91087_().m_91403_() == null) {
            return;
        }
        List<String> slots = compat.describeActions(entityId, entityUuid);
        // If no entity is found for the id, the reply still goes out, with type "unknown" and an
        // empty model path.
        String entityType = Minecraft.m_91087_().f_91073_ != null && Minecraft.m_91087_().f_91073_.m_6815_(entityId) != null
            ? BuiltInRegistries.f_256780_.m_7981_(Minecraft.m_91087_().f_91073_.m_6815_(entityId).m_6095_()).toString()
            : "unknown";
        String modelPath = Minecraft.m_91087_().f_91073_ != null && Minecraft.m_91087_().f_91073_.m_6815_(entityId) != null
            ? Forge120Platform.getAssignedModel(Minecraft.m_91087_().f_91073_.m_6815_(entityId))
            : "";
        // A null slot list from the bridge is sent as an empty list, because the packet encoder
        // iterates over it.
        Forge120Network.CHANNEL.sendToServer(new Forge120Network.ActionInfoPacket(new ActionInfoPayload(entityUuid, entityType, modelPath, slots == null ? Collections.emptyList() : slots)));
    }

    public static void tick() {
        if (compat != null) {
            compat.tick();
        }
    }
}
