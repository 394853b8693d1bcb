// Stand-in for FML's Mixin launch: a java agent that applies solsanor.mixins.json with the served Mixin library.
package net.neoforged.fml.loading.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class MixinAgent {
    public static final String CONFIG = "solsanor.mixins.json";
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/",
            "com/google/common/", "com/google/gson/", "net/neoforged/fml/loading/mixin/", "org/junit/", "org/apache/maven/", "org/slf4j/"};

    public static void premain(String args, Instrumentation instrumentation) {
        MixinBootstrap.init();
        // The side is fixed to client here, whereas FML's launch sets it from the side the game
        // runs on.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        if (ClassLoader.getSystemResource(CONFIG) != null)
            Mixins.addConfiguration(CONFIG);
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        service.gotoDefaultPhase();
        IMixinTransformer transformer = service.createTransformer();
        System.out.println("[mixin] agent ready, configs: " + Mixins.getConfigs().size());
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || loader == null || redefined != null)
                    return null;
                for (String skip : SKIPPED)
                    if (name.startsWith(skip))
                        return null;
                try {
                    byte[] out = transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                    if (out == bytes || java.util.Arrays.equals(out, bytes))
                        return null;
                    System.out.println("[mixin] applied mixins to " + name.replace('/', '.'));
                    return out;
                } catch (Throwable t) {
                    System.err.println("[mixin] failed to transform " + name);
                    t.printStackTrace();
                    return new byte[]{0, 0, 0, 0};
                }
            }
        });
    }
}
