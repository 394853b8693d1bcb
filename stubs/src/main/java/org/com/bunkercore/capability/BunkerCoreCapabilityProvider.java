// Stand-in for bunkercore: the player attachment (PLAYER_VALUE) holding its components.
package org.com.bunkercore.capability;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;

public class BunkerCoreCapabilityProvider implements IBunkercoreData {
    private static final AttachmentType<IBunkercoreData> TYPE = AttachmentType.<IBunkercoreData>builder(BunkerCoreCapabilityProvider::new).build();
    public static final Supplier<AttachmentType<?>> PLAYER_VALUE = () -> TYPE;
    private final BunkerCoreCapability capability = new BunkerCoreCapability();

    @Override
    public BunkerCoreCapability getCapability() {
        return capability;
    }
}
