// Stand-in for NeoForge's FML loader: starts each mod of META-INF/neoforge.mods.toml and fires NeoForge's events.
package net.neoforged.fml.loading;

import com.mojang.brigadier.CommandDispatcher;

import host.GameHandle;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Game;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.LoaderHooks;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

public final class FMLLoader implements LoaderHooks {
    private FMLLoader() {
    }

    public static GameHandle launch(Path gameDirectory) throws Exception {
        ClassLoader loader = FMLLoader.class.getClassLoader();
        Path toml = Path.of(loader.getResource("META-INF/neoforge.mods.toml").toURI());
        Path root = toml.getParent().getParent();
        // The side is always CLIENT here, while FML sets it from how the game was launched.
        FMLEnvironment.dist = Dist.CLIENT;
        // The modId of each [[mods]] table (the dependency tables name other mods).
        Matcher modId = Pattern.compile("\\[\\[mods]][^\\[]*?modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(toml));
        while (modId.find()) {
            ModContainer container = new ModContainer(BusBuilder.builder().build());
            construct(Class.forName(findModClass(root, modId.group(1)), true, loader), container);
            // Each mod's bus gets this event right after that mod is built, not once all mods are
            // loaded as in NeoForge.
            container.getEventBus().post(new RegisterPayloadHandlersEvent());
        }
        return new Game(gameDirectory, new FMLLoader());
    }

    // Reads the class files' annotations without loading the classes, as FML's scan does.
    private static String findModClass(Path root, String modId) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                if (node.visibleAnnotations != null && node.visibleAnnotations.stream()
                        .anyMatch(a -> a.desc.equals("Lnet/neoforged/fml/common/Mod;") && a.values.equals(List.of("value", modId)))) {
                    return node.name.replace('/', '.');
                }
            }
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class");
    }

    // As FML: the one public constructor, given the mod bus, the container or the side by parameter type.
    private static void construct(Class<?> modClass, ModContainer container) throws Exception {
        Constructor<?> constructor = modClass.getConstructors()[0];
        Map<Class<?>, Object> args = Map.of(IEventBus.class, container.getEventBus(), ModContainer.class, container, Dist.class, FMLEnvironment.dist);
        // A parameter of any other type gets null here, where FML fails the mod; only the first
        // public constructor is used, though FML requires exactly one.
        constructor.newInstance(Arrays.stream(constructor.getParameterTypes()).map(args::get).toArray());
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    @Override
    public void entityLoad(Entity entity, ServerLevel level) {
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, level));
    }

    @Override
    public void entityUnload(Entity entity, ServerLevel level) {
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, level));
    }

    @Override
    public void startTracking(Entity entity, ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
    }

    @Override
    public void playerJoin(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void playerRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        // Always reports a death, while NeoForge passes false when a player returns from the End.
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(newPlayer, oldPlayer, true));
    }

    @Override
    public void clientTick(Minecraft client) {
        // Only Post is fired; NeoForge also fires ClientTickEvent.Pre before each tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    public void receiveOnServer(ServerPlayer sender, byte[] data) {
        PayloadRegistrar.receive(data, false, task -> CompletableFuture.runAsync(task, sender.getServer()::execute));
    }

    @Override
    public void receiveOnClient(byte[] data) {
        PayloadRegistrar.receive(data, true, task -> CompletableFuture.runAsync(task, Minecraft.getInstance()::execute));
    }
}
