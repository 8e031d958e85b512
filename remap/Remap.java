/*
 * Copies every regular file under SOURCE_DIR to the same relative place under OUTPUT_DIR and
 * rewrites numbered names along the way. main first merges all table files into one map, so a
 * later table overrides an earlier one for the same key, and then walks the tree. remap rewrites
 * each file in two passes: package-qualified net.minecraft classes first, then bare names. A
 * matched name with no table entry stops the whole run and names the file.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The build's remap step: copies a source tree, replacing intermediary and SRG names with Mojang's
 * names from plain tables ("name<TAB>mojang name" a line, classes with their full Mojang name).
 * Usage: java Remap.java SOURCE_DIR OUTPUT_DIR TABLE...
 */
public final class Remap {
    /**
     * Only the class_N part is captured, so it is the lookup key, while the whole match, package
     * prefix included, is replaced.
     */
    private static final Pattern QUALIFIED_CLASS = Pattern.compile("net\\.minecraft\\.(class_\\d+)");
    /**
     * Matches class_, method_, field_ and comp_ numbers as whole words, and the m_N_ and f_N_
     * forms that end in an underscore.
     */
    private static final Pattern NAME = Pattern.compile("\\b(?:class|method|field|comp)_\\d+\\b|\\b[mf]_\\d+_\\b");

    public static void main(String[] args) throws IOException {
        Map<String, String> names = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            for (String line : Files.readAllLines(Path.of(args[i]))) {
                // Trimming first keeps a leading tab from producing an empty first token; blank
                // lines and lines with other than two tokens are then skipped silently.
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2) {
                    names.put(parts[0], parts[1]);
                }
            }
        }
        Path source = Path.of(args[0]);
        Path output = Path.of(args[1]);
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Mirrors the file's place, e.g. SOURCE/a/B.java becomes OUTPUT/a/B.java.
                Path target = output.resolve(source.relativize(file).toString());
                Files.createDirectories(target.getParent());
                // Every file is handled as text, not only Java sources.
                Files.writeString(target, remap(Files.readString(file), names, file));
            }
        }
    }

    static String remap(String text, Map<String, String> names, Path file) {
        // The qualified pass must come first, because it leaves no class_ number behind. Run the
        // other way round, the bare pass would turn net.minecraft.class_9 into net.minecraft plus
        // a simple name.
        String qualified = replace(QUALIFIED_CLASS, text, names, file, true);
        return replace(NAME, qualified, names, file, false);
    }

    private static String replace(Pattern pattern, String text, Map<String, String> names, Path file, boolean qualified) {
        Matcher matcher = pattern.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String name = qualified ? matcher.group(1) : matcher.group();
            String mojang = names.get(name);
            // One unknown name aborts the whole remap, so no partly mapped output passes
            // unnoticed.
            if (mojang == null) {
                throw new IllegalStateException(file + ": no Mojang name for " + name);
            }
            // Outside imports a class is written by its simple name.
            String replacement = qualified ? mojang : mojang.substring(mojang.lastIndexOf('.') + 1);
            // quoteReplacement keeps a '$' in a name, as in nested classes, from being read as a
            // group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
