/*
 * Forwards server packets on the client to an optional Figura compatibility object. bootstrap must
 * run first: it checks that Figura's avatar manager class exists without initializing it and, if
 * it does, creates the compat class by name and stores it in the shared accessor; otherwise it
 * stores null. Every later handler reads that stored object and does nothing while it is null, so
 * clients without Figura simply ignore these packets.
 */
package io.github.miderio.fabric121;

import com.mojang.logging.LogUtils;

import io.github.miderio.fabric121.client.MiderioFiguraCompat;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_7923;

import org.slf4j.Logger;

public final class Fabric121FiguraBridge {
    private static final Logger LOGGER = LogUtils.getLogger();

    private Fabric121FiguraBridge() {
    }

    public static void bootstrap() {
        // Any Throwable, such as a missing class or a failing constructor, falls through to the
        // disabled state instead of stopping client startup.
        try {
            // The compat class is loaded reflectively so Figura classes are only touched when Figura is present
            Class.forName("org.figuramc.figura.avatar.AvatarManager", false, Fabric121FiguraBridge.class.getClassLoader());
            MiderioFabricClientAccessor.setCompat((MiderioFiguraCompat) Class.forName("io.github.miderio.fabric121.client.Fabric121FiguraCompat")
                    .getDeclaredConstructor()
                    .newInstance());
            LOGGER.info("Miderio Figura bridge enabled on Fabric client");
        } catch (Throwable ignored) {
            MiderioFabricClientAccessor.setCompat(null);
            LOGGER.warn("Miderio Figura bridge is disabled because Figura is not available on this client");
        }
    }

    public static void onModelSync(Fabric121Networking.ModelSyncPayload payload) {
        MiderioFiguraCompat compat = MiderioFabricClientAccessor.getCompat();
        if (compat != null) compat.onModelSync(payload);
    }

    public static void onActionRun(Fabric121Networking.ActionRunPayload payload) {
        MiderioFiguraCompat compat = MiderioFabricClientAccessor.getCompat();
        if (compat != null) compat.onActionRun(payload);
    }

    public static void onActionInfoRequest(Fabric121Networking.ActionInfoRequestPayload payload) {
        MiderioFiguraCompat compat = MiderioFabricClientAccessor.getCompat();
        // Without a loaded client world there is nothing to describe, so no reply is sent at all.
        if (compat == null || class_310.method_1551().field_1687 == null) return;

        List<String> slots = compat.describeActions(payload);
        // The entity is looked up by its numeric id. If it isn't found, the reply still goes out,
        // with type "unknown" and an empty model path.
        String entityType = class_310.method_1551().field_1687.method_8469(payload.entityId()) != null
                ? class_7923.field_41177.method_10221(class_310.method_1551().field_1687.method_8469(payload.entityId()).method_5864()).toString()
                : "unknown";
        String modelPath = class_310.method_1551().field_1687.method_8469(payload.entityId()) != null
                ? Fabric121Platform.getAssignedModel(class_310.method_1551().field_1687.method_8469(payload.entityId()))
                : "";
        // The UUID is echoed from the request, so the server files the reply under the same key it
        // asked about.
        ClientPlayNetworking.send(new Fabric121Networking.ActionInfoPayload(payload.entityUuid(), entityType, modelPath, slots));
    }

    public static void tick() {
        MiderioFiguraCompat compat = MiderioFabricClientAccessor.getCompat();
        if (compat != null) compat.tick();
    }
}
