// Stand-in for NeoForge 21.1: gives a capability of an object (null when it has none).
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
