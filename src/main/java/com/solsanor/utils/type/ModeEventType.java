package com.solsanor.utils.type;

/**
 * The mode of the current (or next) night. NONE, TIME and MSG are quiet modes; BLOOD, METEOR,
 * ACID_RAIN and EARTHQUAKE are the night events. Constant names are written to config files and
 * looked up with valueOf, and the ordinal goes over the network, so neither may change.
 */
public enum ModeEventType {
    NONE,
    TIME,
    MSG,
    BLOOD,
    METEOR,
    ACID_RAIN,
    EARTHQUAKE
}
