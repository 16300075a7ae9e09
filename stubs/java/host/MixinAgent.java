// Host's java agent (NeoForge's mixin loading): boots the real Mixin library, adds each mod's [[mixins]] configs and transforms classes as they load.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    private static final String[] SKIPPED = {"java/", "jdk/", "sun/", "org/spongepowered/", "org/objectweb/", "host/"};
    private static volatile boolean installed;

    private MixinAgent() {}

    /** True once premain has set Mixin up in this JVM (i.e. it was started with -javaagent). */
    public static boolean isInstalled() { return installed; }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        for (String config : mixinConfigs()) Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((HostMixinService) MixinService.getService()).transformer();
        instrumentation.addTransformer(new Transformer(transformer));
        installed = true;
    }

    /** The configs named under [[mixins]] in every META-INF/neoforge.mods.toml on the class path. */
    static List<String> mixinConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        Enumeration<URL> tomls = MixinAgent.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            try (InputStream in = tomls.nextElement().openStream()) {
                List<Config> entries = new TomlParser().parse(in).get("mixins");
                if (entries == null) continue;
                for (Config entry : entries) {
                    String name = entry.get("config");
                    if (name != null) configs.add(name);
                }
            }
        }
        return configs;
    }

    private record Transformer(IMixinTransformer mixin) implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (className == null || redefined != null) return null;
            for (String prefix : SKIPPED) if (className.startsWith(prefix)) return null;
            String name = className.replace('/', '.');
            try {
                byte[] result = mixin.transformClassBytes(name, name, bytes);
                return result == bytes ? null : result;
            } catch (Throwable t) {
                // The JVM drops a transformer's exception silently, so say it here: the class loads unmixed.
                LoggerFactory.getLogger("mixin").error("Mixin failed to transform {}", name, t);
                return null;
            }
        }
    }
}
