// Stand-in for Minecraft 1.21.1: the registries commands are built against.
package net.minecraft.commands;

import net.minecraft.core.RegistryAccess;

public record CommandBuildContext(RegistryAccess registryAccess) {
}
