// Stand-in for bunkercore: the data bunkercore attaches to each player.
package org.com.bunkercore.capability;

public interface IBunkercoreData {
    BunkerCoreCapability getCapability();
}
