// Stand-in for NeoForge 21.1: an object that carries data attachments.
package net.neoforged.neoforge.attachment;

public interface IAttachmentHolder {
    /** The attachment of this type, created from the type's default on first read. */
    <T> T getData(AttachmentType<T> type);
}
