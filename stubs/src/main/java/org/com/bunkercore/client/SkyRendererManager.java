// Stand-in for bunkercore: registered sky renderers; a dimension's sky is drawn by its highest-priority enabled one.
package org.com.bunkercore.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.com.bunkercore.exaple.NormalSkyRenderer;

public class SkyRendererManager {
    private record Entry(NormalSkyRenderer renderer, int priority, Predicate<ResourceKey<Level>> dimensions) {}

    private static final List<Entry> RENDERERS = new ArrayList<>();

    public static void registerRenderer(NormalSkyRenderer renderer, int priority, Predicate<ResourceKey<Level>> dimensions) {
        RENDERERS.removeIf(e -> e.renderer == renderer);
        RENDERERS.add(new Entry(renderer, priority, dimensions));
        RENDERERS.sort(Comparator.comparingInt((Entry e) -> e.priority).reversed());
    }

    /** The renderer that draws this dimension's sky now, or null for the vanilla sky. */
    public static NormalSkyRenderer getActiveRenderer(ResourceKey<Level> dimension) {
        for (Entry e : RENDERERS)
            if (e.renderer.isEnabled() && e.dimensions.test(dimension))
                return e.renderer;
        return null;
    }

    public static List<NormalSkyRenderer> getRenderers() {
        return RENDERERS.stream().map(Entry::renderer).toList();
    }
}
