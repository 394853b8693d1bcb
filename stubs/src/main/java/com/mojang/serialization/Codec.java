// Stand-in for DataFixerUpper (Mojang serialization): a codec (only its type is used; nothing is encoded).
package com.mojang.serialization;

public interface Codec<A> {
}
