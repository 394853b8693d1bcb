package com.solsanor.utils.type;

/**
 * What a planned path step needs at its position: AIR to be cleared, BLOCK to be placed.
 */
public enum BlockKind {
    AIR,
    BLOCK
}
