/*
 * Codec and end-to-end checks for the Forge loader. Packets are round-tripped by reflection
 * through their own static encode and decode. The game tests cover attaching an avatar and running
 * its actions, reading back titles, and finding an avatar in Figura's avatars folder. They also
 * cover persistence across restart without respawn and the skeleton's compat player.
 */
package io.github.miderio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launch;

import io.github.miderio.core.model.ActionInvocationType;
import io.github.miderio.core.network.ActionInfoPayload;
import io.github.miderio.core.network.ActionRunPayload;
import io.github.miderio.core.network.ModelSyncPayload;
import io.github.miderio.forge120.Forge120Network;
import io.netty.buffer.Unpooled;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ForgeJobsTest extends GameTestBase {
    @BeforeAll
    static void startForge() throws Exception {
        start("forge", true);
    }

    /** Through the packet's own package-private encode and decode. */
    private static Object roundTrip(Object packet) throws Exception {
        // encode is looked up with the packet's own class as its first parameter, and both methods
        // are invoked with a null receiver, so each packet class needs static encode(Self,
        // FriendlyByteBuf) and decode(FriendlyByteBuf).
        Method encode = packet.getClass().getDeclaredMethod("encode", packet.getClass(), FriendlyByteBuf.class);
        Method decode = packet.getClass().getDeclaredMethod("decode", FriendlyByteBuf.class);
        // Both methods are package-private in another package, so access must be forced.
        encode.setAccessible(true);
        decode.setAccessible(true);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        encode.invoke(null, packet, buf);
        Object decoded = decode.invoke(null, buf);
        // No bytes may be left over after decoding.
        assertEquals(0, buf.readableBytes());
        return decoded;
    }

    @Test
    void packetsSurviveTheirOwnEncoders() throws Exception {
        UUID uuid = UUID.randomUUID();
        // The two run packets cover a right click with both flags false and a toggle with both
        // flags true.
        for (Object packet : List.of(new Forge120Network.ModelSyncPacket(new ModelSyncPayload(300, "mobs/zombie")),
                new Forge120Network.ActionRunPacket(new ActionRunPayload(7, 8, ActionInvocationType.RIGHT, false, false)),
                new Forge120Network.ActionRunPacket(new ActionRunPayload(7, 2, ActionInvocationType.TOGGLE, true, true)),
                new Forge120Network.ActionInfoRequestPacket(-1, uuid),
                new Forge120Network.ActionInfoPacket(new ActionInfoPayload(uuid, "minecraft:zombie", "mobs/zombie", List.of("Wave", "", "<unknown>"))))) {
            assertEquals(packet, roundTrip(packet));
        }
    }

    @Test
    void actionsRunOnTheClientAndTheirTitlesComeBack() {
        summonOnly("zombie");
        long attached = logCount("Attached Figura avatar 'mobs/zombie' to entity Zombie");
        run("/miderio model set @e[type=zombie] \"mobs/zombie\"");
        assertEquals(attached + 1, logCount("Attached Figura avatar 'mobs/zombie' to entity Zombie"));
        // Each pair holds the command's arguments and the script line that must appear exactly
        // once more afterwards.
        String[][] runs = {{"1 left", "[lua] wave left"}, {"1 right", "[lua] wave right"}, {"2 toggle true", "[lua] glow on true"}, {"2 toggle false", "[lua] glow off"}};
        for (String[] action : runs) {
            long before = logCount(action[1]);
            run("/miderio action run @e[type=zombie] " + action[0]);
            // action[0] serves as the failure message, so it names the run that failed.
            assertEquals(before + 1, logCount(action[1]), action[0]);
        }
        List<String> info = run("/miderio action info @e[type=zombie,limit=1]");
        assertEquals("[Miderio] Actions for mobs/zombie", info.get(0));
        // Only the titles' presence is checked here, not the exact form of each line.
        assertTrue(info.get(1).contains("Wave") && info.get(2).contains("Glow"), info.toString());
    }

    @Test
    void clientFindsTheAvatarInTheFiguraAvatarsFolder() throws Exception {
        // This avatar exists only under figura/avatars, not under models, and its script prints,
        // so the log shows the client loaded it from there.
        writeAvatar(gameDirectory.resolve("figura/avatars/forge/only"), "print('from figura avatars')");
        summonOnly("pig");
        run("/miderio model set @e[type=pig] \"forge/only\"");
        assertEquals(1, logCount("[lua] from figura avatars"));
        // The log names the exact folder that was found.
        assertEquals(1, logCount("Found model folder for 'forge/only': " + gameDirectory.resolve("figura/avatars/forge/only")));
    }

    @Test
    void pathSurvivesRestartAndIsSyncedAgain() {
        // With false, the /kill respawn step is skipped.
        assertPathSurvivesRestart(false);
    }

    @Test
    void skeletonScriptsGetTheCompatPlayer() {
        summonOnly("skeleton");
        run("/miderio model set @e[type=skeleton] \"mobs/zombie\"");
        // Any model type is accepted here.
        assertEquals(1, Launch.log().stream().filter(line -> line.matches(".*\\[lua] compat player food 20 model \\w+ held minecraft:bow")).count());
    }
}
