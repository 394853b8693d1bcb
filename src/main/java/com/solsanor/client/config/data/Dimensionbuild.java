/*
 * Plain settings holder: public mutable fields with defaults, three flags, one float and two ints.
 */
package com.solsanor.client.config.data;

public class Dimensionbuild {
    public boolean enable = true;
    public boolean chat_show = true;
    public boolean sleep = false;
    public float spawn_weight = 1.35f;
    public int spawn_meteor_radius = 5;
    public int spawn_meteor_max = 3;
}
