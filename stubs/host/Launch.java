// Host launcher, not part of the game: starts the stand-in game with one mod loader, as that loader would,
// and runs the console. Usage: Launch fabric|neoforge|forge GAME_DIR [--no-figura]
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Launch {
    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
    // Each loader's entry class, loaded in the game's class loader.
    private static final Map<String, String> LOADERS = Map.of(
            "fabric", "net.fabricmc.loader.impl.Knot",
            "neoforge", "net.neoforged.fml.loading.FMLLoader",
            "forge", "net.minecraftforge.fml.loading.FMLLoader");

    private Launch() {
    }

    public static void main(String[] args) throws Exception {
        GameHandle game = start(args[0], Path.of(args[1]), !List.of(args).contains("--no-figura"));
        Thread ticker = new Thread(() -> {
            while (true) {
                game.tick(1);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException exception) {
                    return;
                }
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("/stop"); ) {
            game.run(line.trim()).forEach(System.out::println);
        }
        game.stop();
        System.out.println("Saved the world and stopped.");
        System.exit(0);
    }

    /** Starts the game in this JVM (once per JVM: Mixin's state is global). */
    public static GameHandle start(String loader, Path gameDirectory, boolean figura) throws Exception {
        captureLog();
        ClassLoader gameLoader = MixinHost.boot(mixinConfigs(loader), figura);
        Class<?> entry = Class.forName(LOADERS.get(loader), true, gameLoader);
        return (GameHandle) entry.getMethod("launch", Path.class).invoke(null, gameDirectory);
    }

    /** Every line of the game's log (the mods' log and scripts' prints) so far. */
    public static List<String> log() {
        return List.copyOf(LOG);
    }

    /** The mixin configs as each loader finds them in the mod's metadata. */
    private static List<String> mixinConfigs(String loader) throws IOException {
        List<String> configs = new ArrayList<>();
        switch (loader) {
            case "fabric" -> {
                for (JsonElement config : JsonParser.parseString(resource("fabric.mod.json")).getAsJsonObject().getAsJsonArray("mixins")) {
                    configs.add(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                }
            }
            case "neoforge" -> {
                Matcher matcher = Pattern.compile("(?m)^config\\s*=\\s*\"([^\"]+)\"").matcher(resource("META-INF/neoforge.mods.toml"));
                while (matcher.find()) {
                    configs.add(matcher.group(1));
                }
            }
            case "forge" -> {
                // The manifest beside META-INF/mods.toml, the mod file's own (the class path's first may be another jar's).
                URL manifest = new URL(Launch.class.getResource("/META-INF/mods.toml"), "MANIFEST.MF");
                Matcher matcher = Pattern.compile("(?m)^MixinConfigs:\\s*(.+)$").matcher(read(manifest));
                while (matcher.find()) {
                    configs.addAll(List.of(matcher.group(1).trim().split("\\s*,\\s*")));
                }
            }
            default -> throw new IllegalArgumentException("Unknown loader: " + loader);
        }
        return configs;
    }

    private static String resource(String name) throws IOException {
        return read(Launch.class.getResource("/" + name));
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The log goes to the console and, line by line, to LOG. */
    private static void captureLog() {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                console.write(b);
                if (b == '\n') {
                    LOG.add(line.toString(StandardCharsets.UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8));
    }
}
