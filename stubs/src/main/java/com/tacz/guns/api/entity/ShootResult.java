// Stand-in for TaCZ: the outcome of a gun operator's shot.
package com.tacz.guns.api.entity;

public enum ShootResult {
    SUCCESS, UNKNOWN_FAIL, COOL_DOWN, NO_AMMO, NOT_DRAW, NOT_GUN, NEED_BOLT, IS_RELOADING, IS_DRAWING, IS_BOLTING, OVERHEATED
}
