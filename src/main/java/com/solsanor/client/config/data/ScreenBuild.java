/*
 * Plain settings holder with no logic: public mutable fields for six boolean toggles and three
 * integers, each given a default value.
 */
package com.solsanor.client.config.data;

public class ScreenBuild {
    public boolean showHud = true;
    public boolean isShowJoin = true;
    public boolean isTitleShow = true;
    public int joinTime = 100;
    public int ShowTime = 300;
    public int OutTime = 100;
    public boolean TitleNightShow = false;
    public boolean showParticles = false;
    public boolean enable_show_money = false;
}
