/*
 * Reports whether a shader pack is active. Whether an iris or oculus mod is loaded is checked once
 * and cached. When one is loaded, the Iris API is asked through reflection on every call, and
 * reflection or linkage errors count as false.
 */
package com.solsanor.client.compat;

import net.neoforged.fml.ModList;

/**
 * 光影兼容：只有装了光影加载模组时才可能有光影包在用。
 */
public class IrisCompat {
    private static Boolean shaderModLoaded = null;

    public static boolean isShaderPackInUse() {
        if (shaderModLoaded == null) {
            shaderModLoaded = ModList.get().isLoaded("iris") || ModList.get().isLoaded("oculus");
        }
        if (!shaderModLoaded) return false;
        try {
            // Reflection avoids a compile-time dependency on the Iris API.
            Object api = Class.forName("net.irisshaders.iris.api.v0.IrisApi").getMethod("getInstance").invoke(null);
            return (boolean) api.getClass().getMethod("isShaderPackInUse").invoke(api);
        } catch (ReflectiveOperationException | LinkageError e) {
            return false;
        }
    }
}
