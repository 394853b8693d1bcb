package com.solsanor.utils.type;

/**
 * The phase of a two-step event: Pre before the work, Post after it.
 */
public enum EventPase {
    Pre,
    Post
}
