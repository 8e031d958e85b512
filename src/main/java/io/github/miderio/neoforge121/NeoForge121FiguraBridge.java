/*
 * Client-side gateway between incoming Miderio packets and an optional Figura compatibility
 * object. bootstrap must run first: it stores a MiderioFiguraCompat instance in a static field
 * when Figura is present, or null otherwise. Every other method checks that field and does nothing
 * while it is null. Model sync, action run and tick calls are forwarded unchanged, while action
 * info requests are answered by building an ActionInfoPayload and sending it back to the server.
 */
package io.github.miderio.neoforge121;

import com.mojang.logging.LogUtils;

import io.github.miderio.neoforge121.client.MiderioFiguraCompat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

public final class NeoForge121FiguraBridge {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Null until bootstrap succeeds; read by all the static entry points below.
     */
    private static MiderioFiguraCompat compat;

    private NeoForge121FiguraBridge() {
    }

    public static void bootstrap() {
        // The compat class is loaded reflectively so Figura classes are only touched when Figura is present.
        try {
            // Passing false for initialize only checks that the class can be loaded, without
            // running its static setup; a missing class throws and lands in the catch.
            Class.forName("org.figuramc.figura.avatar.AvatarManager", false, NeoForge121FiguraBridge.class.getClassLoader());
            compat = (MiderioFiguraCompat) Class.forName("io.github.miderio.neoforge121.client.NeoForge121FiguraCompat")
                    .getDeclaredConstructor()
                    .newInstance();
            LOGGER.info("Miderio Figura bridge enabled on NeoForge client");
        } catch (Throwable ignored) {
            compat = null;
            LOGGER.warn("Miderio Figura bridge is disabled because Figura is not available on this client");
        }
    }

    public static void onModelSync(NeoForge121Networking.ModelSyncPayload payload) {
        if (compat != null) {
            compat.onModelSync(payload);
        }
    }

    public static void onActionRun(NeoForge121Networking.ActionRunPayload payload) {
        if (compat != null) {
            compat.onActionRun(payload);
        }
    }

    public static void onActionInfoRequest(NeoForge121Networking.ActionInfoRequestPayload payload) {
        // Without a client level there is no entity to resolve, so no reply is sent and the server
        // cache keeps its previous entry.
        if (compat == null || Minecraft.getInstance().level == null) {
            return;
        }
        List<String> slots = compat.describeActions(payload);
        // If this client does not know the entity id, the type is reported as "unknown" and the
        // model path as empty, but the slots from the compat object are still sent.
        String entityType = Minecraft.getInstance().level.getEntity(payload.entityId()) != null
                ? BuiltInRegistries.ENTITY_TYPE.getKey(Minecraft.getInstance().level.getEntity(payload.entityId()).getType()).toString()
                : "unknown";
        String modelPath = Minecraft.getInstance().level.getEntity(payload.entityId()) != null
                ? NeoForge121Platform.getAssignedModel(Minecraft.getInstance().level.getEntity(payload.entityId()))
                : "";
        // The reply echoes the UUID from the request because that UUID is the key of the
        // server-side cache.
        PacketDistributor.sendToServer(new NeoForge121Networking.ActionInfoPayload(payload.entityUuid(), entityType, modelPath, slots));
    }

    public static void tick() {
        if (compat != null) {
            compat.tick();
        }
    }
}
