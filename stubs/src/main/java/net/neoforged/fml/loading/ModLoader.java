// Stand-in for FML's mod loader: finds the mods on the class path, constructs them and adds their event subscribers.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public class ModLoader {
    static List<URL> modsTomls() throws IOException {
        return Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml"));
    }

    /** Constructs the mods found on the class path, adds their subscribers, and returns the mod bus. */
    public static IEventBus loadMods() throws Exception {
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (URL toml : modsTomls()) {
            Path root = toml.getProtocol().equals("jar")
                    ? FileSystems.newFileSystem(Path.of(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI())).getPath("/")
                    : Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    // Read, never load, to look: a mixin class must not be loaded.
                    ClassNode node = new ClassNode();
                    try (InputStream in = Files.newInputStream(file)) {
                        new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
                    }
                    for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                        if (annotation.desc.equals("Lnet/neoforged/fml/common/Mod;")) {
                            mods.add(Class.forName(node.name.replace('/', '.')));
                        } else if (annotation.desc.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                            subscribers.add(Class.forName(node.name.replace('/', '.')));
                        }
                    }
                }
            }
        }
        // All mods share this one mod bus, whereas in the game each mod gets its own.
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        for (Class<?> mod : mods) {
            try {
                // Only a constructor that takes just the IEventBus works here, whereas the game
                // also accepts the mod container and Dist as parameters.
                mod.getConstructor(IEventBus.class).newInstance(modBus);
            } catch (InvocationTargetException e) {
                throw sneaky(e.getCause());
            }
        }
        for (Class<?> subscriber : subscribers) {
            // The annotation's Dist and modid are ignored, so every subscriber is added on either
            // side, unlike the game.
            for (Method method : subscriber.getDeclaredMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                    addListener(modBus, method);
                }
            }
        }
        return modBus;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> void addListener(IEventBus modBus, Method method) {
        SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
        Class<T> type = (Class<T>) method.getParameterTypes()[0];
        IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
        method.setAccessible(true);
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), type, event -> {
            try {
                method.invoke(null, event);
            } catch (ReflectiveOperationException e) {
                throw sneaky(e instanceof InvocationTargetException ? e.getCause() : e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneaky(Throwable t) throws E {
        throw (E) t;
    }
}
