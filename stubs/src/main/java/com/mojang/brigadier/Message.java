// Stand-in for brigadier: a text message carried by command errors (Minecraft's Component implements it).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
