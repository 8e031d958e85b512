/*
 * Forge entry point. The constructor registers the network messages, subscribes this object's
 * event handlers, and starts the client bridge only on the client distribution. Server-side
 * handlers resend assigned model paths whenever an entity joins a level, a player starts tracking
 * an entity, or a player logs in, and each of them skips entities with a blank path. The client
 * tick handler drives the Figura bridge once per tick.
 */
package io.github.miderio.forge120;

import com.mojang.logging.LogUtils;

import io.github.miderio.core.MiderioConstants;
import io.github.miderio.core.command.MiderioCommands;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

@Mod(MiderioConstants.MOD_ID)
public final class MiderioForge120 {
    public static final Logger LOGGER = LogUtils.getLogger();
    public static final Forge120Platform PLATFORM = new Forge120Platform();

    public MiderioForge120() {
        LOGGER.info("Miderio initializing for Forge 1.20.1");
        // Messages are registered on the channel before any event handler can send on it.
        Forge120Network.init();

        MinecraftForge.EVENT_BUS.register(this);

        // The supplier wrapping keeps Forge120Client from being loaded unless running on the
        // client.
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> Forge120Client::bootstrap);
    }

    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        LOGGER.info("Registering Miderio commands");
        MiderioCommands.register(event.getDispatcher(), PLATFORM);
    }

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Continues only for levels where m_5776_() is false, so the sync is sent from that side
        // alone.
        if (event.getLevel().m_5776_()) {
            return;
        }

        Entity entity = event.getEntity();
        String path = Forge120Platform.getAssignedModel(entity);
        if (!path.isBlank()) {
            Forge120Network.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), Forge120Network.modelSync(entity.m_19879_(), path));
            if (entity instanceof ServerPlayer player) {
                Forge120Network.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), Forge120Network.modelSync(entity.m_19879_(), path));
            }
        }
    }

    @SubscribeEvent
    public void onTrack(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        Entity target = event.getTarget();
        String path = Forge120Platform.getAssignedModel(target);
        if (!path.isBlank()) {
            Forge120Network.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), Forge120Network.modelSync(target.m_19879_(), path));
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Each entity from player.m_284548_().m_8583_() that has a model is sent to the new player
        // alone, one packet per entity.
        for (Entity entity : player.m_284548_().m_8583_()) {
            String path = Forge120Platform.getAssignedModel(entity);
            if (!path.isBlank()) {
                Forge120Network.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), Forge120Network.modelSync(entity.m_19879_(), path));
            }
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in both the START and END phases, so filtering on END ticks the
        // bridge once per client tick.
        if (event.phase == TickEvent.Phase.END) {
            Forge120Client.tick();
        }
    }
}
