/*
 * Wires the mod into NeoForge: the constructor registers payload handlers on the mod bus and
 * game-event listeners on the NeoForge bus. It adds the Figura bridge and a client tick hook only
 * on a physical client. Server-side listeners read each entity's model path through
 * NeoForge121Platform.getAssignedModel and send ModelSyncPayload packets so clients learn the path
 * when an entity joins a level, when a player starts tracking it and when a player logs in. A
 * blank path means no model, so nothing is sent for it. Respawn clones carry the path over, and
 * leaving a level drops the entity's cached action info.
 */
package io.github.miderio.neoforge121;

import com.mojang.logging.LogUtils;

import io.github.miderio.core.MiderioConstants;
import io.github.miderio.core.command.MiderioCommands;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

@Mod(MiderioConstants.MOD_ID)
public final class MiderioNeoForge121 {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Single platform instance shared by command registration and the clone handler; its action
     * cache is static, so this instance holds no state of its own.
     */
    public static final NeoForge121Platform PLATFORM = new NeoForge121Platform();

    public MiderioNeoForge121(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("Miderio initializing for NeoForge 1.21.1");
        // Payload registration is a mod-bus event, not a game-bus event, so it goes on the bus
        // passed to the constructor.
        modEventBus.addListener(NeoForge121Networking::register);
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
        NeoForge.EVENT_BUS.addListener(this::onEntityJoin);
        NeoForge.EVENT_BUS.addListener(this::onEntityLeave);
        NeoForge.EVENT_BUS.addListener(this::onStartTracking);
        NeoForge.EVENT_BUS.addListener(this::onClone);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLoggedIn);

        // The bridge reaches client-only Minecraft classes, so it is bootstrapped only on a
        // physical client and a dedicated server skips it.
        if (FMLEnvironment.dist.isClient()) {
            NeoForge121FiguraBridge.bootstrap();
            NeoForge.EVENT_BUS.addListener(this::onClientTick);
        }
    }

    private void registerCommands(RegisterCommandsEvent event) {
        LOGGER.info("Registering Miderio commands");
        MiderioCommands.register(event.getDispatcher(), PLATFORM);
    }

    private void onEntityJoin(EntityJoinLevelEvent event) {
        // Only the logical server sends packets to players, so joins on the client side are
        // ignored.
        if (event.getLevel().isClientSide()) {
            return;
        }
        Entity entity = event.getEntity();
        String path = NeoForge121Platform.getAssignedModel(entity);
        if (!path.isBlank()) {
            PacketDistributor.sendToPlayersTrackingEntity(entity, new NeoForge121Networking.ModelSyncPayload(entity.getId(), path));
            // Tracking players do not include the entity itself, so a player entity is also sent
            // its own path; a modelled player joining gets one packet, and each tracker gets one.
            if (entity instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, new NeoForge121Networking.ModelSyncPayload(entity.getId(), path));
            }
        }
    }

    private void onEntityLeave(EntityLeaveLevelEvent event) {
        // Runs for every entity on both sides; removing a UUID that was never cached does nothing.
        NeoForge121Platform.clearActionInfo(event.getEntity().getUUID());
    }

    private void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Entity target = event.getTarget();
        // Covers entities that come into a player's view after joining the level, which the join
        // broadcast would not have reached.
        String path = NeoForge121Platform.getAssignedModel(target);
        if (!path.isBlank()) {
            PacketDistributor.sendToPlayer(player, new NeoForge121Networking.ModelSyncPayload(target.getId(), path));
        }
    }

    private void onClone(PlayerEvent.Clone event) {
        // On respawn a new player entity replaces the old one; copying the path keeps the model,
        // and a blank path copies nothing.
        String path = NeoForge121Platform.getAssignedModel(event.getOriginal());
        if (!path.isBlank()) {
            PLATFORM.setModel(event.getEntity(), path);
        }
    }

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Sends every modelled entity in the player's current level, not only the ones it tracks,
        // so distant entities are included.
        for (Entity entity : player.serverLevel().getAllEntities()) {
            String path = NeoForge121Platform.getAssignedModel(entity);
            if (!path.isBlank()) {
                PacketDistributor.sendToPlayer(player, new NeoForge121Networking.ModelSyncPayload(entity.getId(), path));
            }
        }
    }

    private void onClientTick(ClientTickEvent.Post event) {
        NeoForge121FiguraBridge.tick();
    }
}
