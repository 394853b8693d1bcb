/*
 * Tells EnvironmentManager when setWeatherParameters is reached from the weather command, found by
 * scanning the current thread's stack for that command's class name. The hook runs at HEAD and
 * never cancels, so the weather is still set as asked.
 */
package com.solsanor.mixin.weather;

import com.solsanor.weather.EnvironmentManager;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public class WeatherCommandMixin {
    
    @Inject(method = "setWeatherParameters", at = @At("HEAD"))
    private void onSetWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering, CallbackInfo ci) {
        // 检查调用栈是否来自WeatherCommand
        ServerLevel self = (ServerLevel) (Object) this;
        
        // 简单检查调用栈，看是否包含WeatherCommand的执行逻辑
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Stops at the first matching frame, so EnvironmentManager is notified at most once per
        // call.
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            // The prefix test also matches nested classes whose names begin with the command's
            // class name.
            if (className.equals("net.minecraft.server.commands.WeatherCommand") ||
                className.startsWith("net.minecraft.server.commands.WeatherCommand")) {
                // 检测到手动天气命令，更新我们的系统
                EnvironmentManager.onManualWeatherCommand(self);
                return;
            }
        }
    }
}
