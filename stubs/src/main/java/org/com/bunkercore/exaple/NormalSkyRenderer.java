// Stand-in for bunkercore: a configurable sky renderer (the stand-in draws nothing; it keeps its switches).
package org.com.bunkercore.exaple;

public class NormalSkyRenderer {
    public boolean enabled = true, vanillaStars = true, customStars, constellations, meteors, sunMoon, skyDome;

    public void setVanillaStarsEnabled(boolean on) { vanillaStars = on; }
    public void setCustomStarsEnabled(boolean on) { customStars = on; }
    public void setConstellationsEnabled(boolean on) { constellations = on; }
    public void setMeteorsEnabled(boolean on) { meteors = on; }
    public void setSunMoonEnabled(boolean on) { sunMoon = on; }
    public void setSkyDomeEnabled(boolean on) { skyDome = on; }
    public void enable() { enabled = true; }
    public void disable() { enabled = false; }
    public boolean isEnabled() { return enabled; }
}
