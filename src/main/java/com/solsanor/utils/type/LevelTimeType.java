/*
 * Named time markers each carrying a long; DAY and NIGHT positive, the rest negative.
 */
package com.solsanor.utils.type;

public enum LevelTimeType {
    DAY(990),
    NIGHT(12990),
    NONE(-1),
    EVENT(-2),
    WARN(-3);
    public long value;
    LevelTimeType(int time){
        value= time;
    }

}
