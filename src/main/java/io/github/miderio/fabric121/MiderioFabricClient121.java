/*
 * Client entry point: it registers the client payload receivers, bootstraps the Figura bridge and
 * then ticks the bridge at the end of every client tick.
 */
package io.github.miderio.fabric121;

import com.mojang.logging.LogUtils;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.slf4j.Logger;

public final class MiderioFabricClient121 implements ClientModInitializer {
    private static final Logger LOGGER = LogUtils.getLogger();

    @Override
    public void onInitializeClient() {
        LOGGER.info("Miderio client bootstrap for Fabric 1.21.1");
        Fabric121Networking.registerClientReceivers();
        // Bootstrap runs once, here. Until it has run the compat object is unset and every bridge
        // handler does nothing.
        Fabric121FiguraBridge.bootstrap();
        ClientTickEvents.END_CLIENT_TICK.register(client -> Fabric121FiguraBridge.tick());
    }
}
