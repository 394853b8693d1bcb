// Stand-in for NeoForge 21.1 FML's loader: finds the @Mod class, builds its bus and container, registers
// @EventBusSubscriber classes, and fires the registration and setup events in NeoForge's order.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

public class StandInLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    /** The setup events after registration, in NeoForge's order; each area of the stand-in adds its own. */
    public static final List<Supplier<? extends Event>> SETUP_EVENTS = new ArrayList<>(List.of(
            net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent::new,
            net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent::new,
            net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent::new,
            net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent::new,
            net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent::new,
            net.neoforged.fml.event.lifecycle.FMLClientSetupEvent::new,
            net.neoforged.neoforge.client.event.RegisterGuiLayersEvent::new,
            net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers::new));

    public final List<ModContainer> mods = new ArrayList<>();
    public final List<Object> modInstances = new ArrayList<>();

    /** Loads every mod on the class path (a folder or jar holding META-INF/neoforge.mods.toml). */
    public void load(boolean withTacz) {
        ModList.get().clear();
        // These containers are added to ModList but not to mods, so post never reaches their
        // buses, whereas the game posts to every loaded mod.
        ModList.get().add(new ModContainer("minecraft", newModBus()));
        ModList.get().add(new ModContainer("neoforge", newModBus()));
        ModList.get().add(new ModContainer("bunkercore", newModBus()));
        if (withTacz) {
            ModList.get().add(new ModContainer("tacz", newModBus()));
            com.tacz.guns.init.ModItems.register();
        }
        List<String> modClasses = new ArrayList<>();
        List<String[]> subscribers = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator))
            scan(Path.of(entry), modClasses, subscribers);
        for (String className : modClasses)
            construct(className, subscribers);
        fireModEvents();
    }

    private static IEventBus newModBus() {
        return BusBuilder.builder().markerType(IModBusEvent.class).build();
    }

    private void construct(String className, List<String[]> subscribers) {
        try {
            Class<?> modClass = Class.forName(className);
            String modId = modClass.getAnnotation(net.neoforged.fml.common.Mod.class).value();
            IEventBus modBus = newModBus();
            ModContainer container = new ModContainer(modId, modBus);
            ModList.get().add(container);
            mods.add(container);
            // The game requires exactly one public constructor and rejects parameter types it
            // cannot supply; this takes the first constructor and passes null for any other type.
            Constructor<?> constructor = modClass.getConstructors()[0];
            Object[] args = new Object[constructor.getParameterCount()];
            Class<?>[] types = constructor.getParameterTypes();
            for (int i = 0; i < args.length; i++)
                args[i] = types[i] == IEventBus.class ? modBus : types[i] == ModContainer.class ? container : types[i] == Dist.class ? FMLEnvironment.dist : null;
            modInstances.add(constructor.newInstance(args));
            for (String[] subscriber : subscribers) {
                Class<?> subscriberClass = Class.forName(subscriber[0]);
                EventBusSubscriber annotation = subscriberClass.getAnnotation(EventBusSubscriber.class);
                // Unlike the game, a subscriber with no modid is registered for every mod
                // constructed here, not only for the mod in its own file.
                if (!annotation.modid().isEmpty() && !annotation.modid().equals(modId))
                    continue;
                if (!List.of(annotation.value()).contains(FMLEnvironment.dist))
                    continue;
                (annotation.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriberClass);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to load mod " + className, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void fireModEvents() {
        List<Registry<?>> registries = BuiltInRegistries.REGISTRY.stream().toList();
        for (Registry<?> registry : registries)
            post(new RegisterEvent((ResourceKey) registry.key(), registry));
        for (Supplier<? extends Event> event : SETUP_EVENTS)
            post(event.get());
    }

    /** Posts a mod-bus event to every mod's bus, then runs the work queued with enqueueWork. */
    public <T extends Event> T post(T event) {
        // The game dispatches parallel setup events to mods concurrently; here each bus gets the
        // event in turn on the calling thread.
        for (ModContainer container : mods)
            container.getEventBus().post(event);
        if (event instanceof ParallelDispatchEvent dispatch)
            dispatch.runQueuedWork();
        return event;
    }

    private static void scan(Path entry, List<String> modClasses, List<String[]> subscribers) {
        try {
            if (Files.isDirectory(entry)) {
                if (!Files.exists(entry.resolve("META-INF/neoforge.mods.toml")))
                    return;
                try (Stream<Path> files = Files.walk(entry)) {
                    for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList())
                        try (InputStream in = Files.newInputStream(file)) {
                            read(in, modClasses, subscribers);
                        }
                }
            } else if (entry.toString().endsWith(".jar") && Files.exists(entry)) {
                try (JarFile jar = new JarFile(entry.toFile())) {
                    if (jar.getEntry("META-INF/neoforge.mods.toml") == null)
                        return;
                    for (var it = jar.entries().asIterator(); it.hasNext(); ) {
                        var jarEntry = it.next();
                        if (jarEntry.getName().endsWith(".class"))
                            try (InputStream in = jar.getInputStream(jarEntry)) {
                                read(in, modClasses, subscribers);
                            }
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void read(InputStream in, List<String> modClasses, List<String[]> subscribers) throws IOException {
        ClassReader reader = new ClassReader(in);
        String name = Type.getObjectType(reader.getClassName()).getClassName();
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD.equals(descriptor))
                    modClasses.add(name);
                else if (SUBSCRIBER.equals(descriptor))
                    subscribers.add(new String[]{name});
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
