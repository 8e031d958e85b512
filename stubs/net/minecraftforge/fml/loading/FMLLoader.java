// Stand-in for Forge's FML loader: reads META-INF/mods.toml, constructs each mod's @Mod class on the client dist,
// and posts Forge's events and carries its channels' messages where the stand-in game does them.
package net.minecraftforge.fml.loading;

import com.mojang.brigadier.CommandDispatcher;

import host.GameHandle;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.network.simple.SimpleChannel;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class FMLLoader implements LoaderHooks {
    private static Dist dist;

    private FMLLoader() {
    }

    public static Dist getDist() {
        return dist;
    }

    public static GameHandle launch(Path gameDirectory) throws Exception {
        ClassLoader loader = FMLLoader.class.getClassLoader();
        Path toml = Path.of(loader.getResource("META-INF/mods.toml").toURI());
        Map<String, String> modClasses = scan(toml.getParent().getParent());
        // This is set before any mod constructor runs, so client-only DistExecutor code runs
        // inside them; the dist is never DEDICATED_SERVER here.
        dist = Dist.CLIENT;
        // The modId of each [[mods]] table
        Matcher modId = Pattern.compile("\\[\\[mods]][^\\[]*?modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(toml));
        while (modId.find()) {
            Class.forName(modClasses.get(modId.group(1)), true, loader).getDeclaredConstructor().newInstance();
        }
        return new Game(gameDirectory, new FMLLoader());
    }

    /** Mod id to class name of each class file under root annotated @Mod, read with ASM, not loaded. */
    private static Map<String, String> scan(Path root) throws IOException {
        Map<String, String> mods = new HashMap<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if (annotation.desc.equals("Lnet/minecraftforge/fml/common/Mod;")) {
                        mods.put((String) annotation.values.get(1), node.name.replace('/', '.'));
                    }
                }
            }
        }
        return mods;
    }

    private static void post(Event event) {
        MinecraftForge.EVENT_BUS.post(event);
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        post(new RegisterCommandsEvent(dispatcher));
    }

    @Override
    public void entityLoad(Entity entity, ServerLevel level) {
        post(new EntityJoinLevelEvent(entity, level));
    }

    @Override
    public void entityUnload(Entity entity, ServerLevel level) {
        // Forge's EntityLeaveLevelEvent: no mod here listens to it.
    }

    @Override
    public void startTracking(Entity entity, ServerPlayer player) {
        post(new PlayerEvent.StartTracking(player, entity));
    }

    @Override
    public void playerJoin(ServerPlayer player) {
        post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void playerRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        // Forge's PlayerEvent.Clone: no mod here listens to it.
    }

    @Override
    public void clientTick(Minecraft client) {
        // Only the END phase is posted, once per client tick; Forge posts a START event too.
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    @Override
    public void receiveOnServer(ServerPlayer sender, byte[] data) {
        SimpleChannel.receive(data, sender);
    }

    @Override
    public void receiveOnClient(byte[] data) {
        SimpleChannel.receive(data, null);
    }
}
