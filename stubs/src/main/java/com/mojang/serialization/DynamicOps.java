// Stand-in for DataFixerUpper (Mojang serialization): the operations on one data format.
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
    T emptyMap();

    T createString(String value);

    T createMap(Map<T, T> map);
}
