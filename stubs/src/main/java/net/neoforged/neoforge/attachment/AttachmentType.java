// Stand-in for NeoForge 21.1: a kind of data attachment with its default value.
package net.neoforged.neoforge.attachment;

import java.util.function.Function;
import java.util.function.Supplier;

public final class AttachmentType<T> {
    final Function<IAttachmentHolder, T> defaultValue;

    private AttachmentType(Function<IAttachmentHolder, T> defaultValue) {
        this.defaultValue = defaultValue;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return new Builder<>(holder -> defaultValueSupplier.get());
    }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultValueConstructor) {
        return new Builder<>(defaultValueConstructor);
    }

    /**
     * This builder only keeps the default value, so attachments here are never saved or copied;
     * NeoForge's builder also takes a serializer and copy rules.
     */
    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValue;

        private Builder(Function<IAttachmentHolder, T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(defaultValue);
        }
    }
}
