// Stand-in for FML's mixin launch: a java agent that boots Mixin with the mods' configs and applies it to each class.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class StandInAgent {
    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (URL toml : ModLoader.modsTomls()) {
            String table = "";
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.trim();
                    if (line.startsWith("[")) {
                        table = line;
                    } else if (table.equals("[[mixins]]") && line.matches("config\\s*=\\s*\".*\".*")) {
                        // Only a one-line config = "..." entry under a [[mixins]] header is read
                        // here, not a full TOML parse as FML does.
                        Mixins.addConfiguration(line.substring(line.indexOf('"') + 1, line.indexOf('"', line.indexOf('"') + 1)));
                    }
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer mixer = StandInMixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || name.matches("(java|jdk|sun|org/spongepowered|org/objectweb|com/google)/.*")) {
                    return null;
                }
                try {
                    String dotted = name.replace('/', '.');
                    return mixer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable t) {
                    // The JVM ignores a transformer's exceptions: print it, and hand back a broken class so the load fails.
                    System.err.println("Mixin failed to transform " + name + ":");
                    t.printStackTrace();
                    return new byte[] {0};
                }
            }
        });
    }
}
