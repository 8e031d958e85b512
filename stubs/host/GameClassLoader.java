// Host class loader: the game and the mod, child-first from the output folder, through Mixin.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

public final class GameClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private final Path root;
    private final boolean figura;

    GameClassLoader(Path root, boolean figura, ClassLoader parent) {
        super("game", parent);
        this.root = root;
        this.figura = figura;
    }

    private boolean hidden(String path) {
        return !figura && path.startsWith("org/figuramc/");
    }

    // The class file this loader defines itself (not the top-level package host), or null.
    private Path own(String name) {
        if (name.startsWith("host.") && name.indexOf('.', 5) < 0) {
            return null;
        }
        Path file = root.resolve(name.replace('.', '/') + ".class");
        return Files.isRegularFile(file) ? file : null;
    }

    // Untransformed bytes of any class this loader can see, or null.
    byte[] original(String name) throws IOException {
        String path = name.replace('.', '/') + ".class";
        if (hidden(path)) {
            return null;
        }
        Path file = own(name);
        if (file != null) {
            return Files.readAllBytes(file);
        }
        try (InputStream in = getParent().getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (hidden(name.replace('.', '/'))) {
                    throw new ClassNotFoundException(name);
                }
                Path file = own(name);
                if (file == null) {
                    return getParent().loadClass(name);
                }
                byte[] bytes;
                try {
                    bytes = Files.readAllBytes(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                bytes = HostMixinService.transformer().transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    public URL getResource(String name) {
        if (hidden(name)) {
            return null;
        }
        Path file = root.resolve(name);
        try {
            // A file in the output folder wins here, unlike ClassLoader.getResource, which asks
            // the parent first and only then this loader's own findResource.
            return Files.isRegularFile(file) ? file.toUri().toURL() : super.getResource(name);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
