// Stand-in for TaCZ: a gun's fire mode.
package com.tacz.guns.api.item.gun;

public enum FireMode {
    AUTO, SEMI, BURST, UNKNOWN
}
