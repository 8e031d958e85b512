// Host launcher: starts Mixin and hands out the class loader the game and the mod run in.
package host;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinHost {
    private MixinHost() {
    }

    // Once per JVM: Mixin's state is global. Classes under org.figuramc. are hidden unless figura.
    public static ClassLoader boot(List<String> mixinConfigs, boolean figura) {
        Path root;
        try {
            root = Path.of(MixinHost.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        HostMixinService.loader = new GameClassLoader(root, figura, MixinHost.class.getClassLoader());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        mixinConfigs.forEach(Mixins::addConfiguration);
        HostMixinService.phases.accept(MixinEnvironment.Phase.DEFAULT);
        return HostMixinService.loader;
    }
}
