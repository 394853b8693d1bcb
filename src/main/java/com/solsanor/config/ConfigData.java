package com.solsanor.config;

import com.solsanor.client.config.data.ArrmorBuild;
import com.solsanor.client.config.data.AttributeBuild;
import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.client.config.data.Daybuild;
import com.solsanor.client.config.data.Dimensionbuild;
import com.solsanor.client.config.data.DropsBuild;
import com.solsanor.client.config.data.Enablebuild;
import com.solsanor.client.config.data.InvasionBuild;
import com.solsanor.client.config.data.LanguageBuild;
import com.solsanor.client.config.data.ScreenBuild;
import com.solsanor.client.config.data.SpawnerBuild;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.ModUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import net.neoforged.fml.loading.FMLPaths;

/**
 * The mod's settings: one JSON file per settings class in config/solsanor/. The fields start at
 * the classes' defaults, so they can be read before commonInit; commonInit and readData replace
 * them with what is on disk, writing any missing file from the defaults. build writes the
 * in-memory settings back.
 */
public class ConfigData {
    public static ScreenBuild ScreenConfigData = new ScreenBuild();
    public static Enablebuild enableConfigData = new Enablebuild();
    public static Daybuild dayConfigData = new Daybuild();
    public static CommonBuild commonConfigData = new CommonBuild();
    public static Dimensionbuild dimensionConfigData = new Dimensionbuild();
    public static SpawnerBuild SpawnerData = new SpawnerBuild();
    public static AttributeBuild AttributeConfigData = new AttributeBuild();
    public static ArrmorBuild arrmorData = new ArrmorBuild();
    public static LanguageBuild languageMsgConfigData = new LanguageBuild();
    public static DropsBuild dropsConfigData = new DropsBuild();
    public static InvasionBuild invasionConfigData = new InvasionBuild();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Chance keys already reported missing, so each is logged once.
     */
    private static final Set<String> MISSING_CHANCES = ConcurrentHashMap.newKeySet();

    private static final String SCREEN_FILE = "screen.json";
    private static final String ENABLE_FILE = "enable.json";
    private static final String DAY_FILE = "day.json";
    private static final String COMMON_FILE = "common.json";
    private static final String DIMENSION_FILE = "dimension.json";
    private static final String SPAWNER_FILE = "spawner.json";
    private static final String ATTRIBUTE_FILE = "attribute.json";
    private static final String ARMOR_FILE = "armor.json";
    private static final String LANGUAGE_FILE = "language.json";
    private static final String DROPS_FILE = "drops.json";
    private static final String INVASION_FILE = "invasion.json";

    /**
     * Loads the settings at common setup.
     */
    public static void commonInit() {
        readData();
        ModUtils.log("Settings loaded from {}", configDir());
    }

    /**
     * Reloads every settings file. A missing (or empty) file is written from the defaults; a file
     * that cannot be read is left as it is and its settings keep their current values.
     */
    public static void readData() {
        ScreenConfigData = load(SCREEN_FILE, ScreenBuild.class, ScreenConfigData, ScreenBuild::new);
        enableConfigData = load(ENABLE_FILE, Enablebuild.class, enableConfigData, Enablebuild::new);
        dayConfigData = load(DAY_FILE, Daybuild.class, dayConfigData, Daybuild::new);
        commonConfigData = load(COMMON_FILE, CommonBuild.class, commonConfigData, CommonBuild::new);
        dimensionConfigData = load(DIMENSION_FILE, Dimensionbuild.class, dimensionConfigData, Dimensionbuild::new);
        SpawnerData = load(SPAWNER_FILE, SpawnerBuild.class, SpawnerData, SpawnerBuild::new);
        AttributeConfigData = load(ATTRIBUTE_FILE, AttributeBuild.class, AttributeConfigData, AttributeBuild::new);
        arrmorData = load(ARMOR_FILE, ArrmorBuild.class, arrmorData, ArrmorBuild::new);
        languageMsgConfigData = load(LANGUAGE_FILE, LanguageBuild.class, languageMsgConfigData, LanguageBuild::new);
        dropsConfigData = load(DROPS_FILE, DropsBuild.class, dropsConfigData, DropsBuild::new);
        invasionConfigData = load(INVASION_FILE, InvasionBuild.class, invasionConfigData, InvasionBuild::new);
        fillMissing();
        MISSING_CHANCES.clear();
    }

    /**
     * Writes the in-memory settings to their files.
     */
    public static void build() {
        write(SCREEN_FILE, ScreenConfigData);
        write(ENABLE_FILE, enableConfigData);
        write(DAY_FILE, dayConfigData);
        write(COMMON_FILE, commonConfigData);
        write(DIMENSION_FILE, dimensionConfigData);
        write(SPAWNER_FILE, SpawnerData);
        write(ATTRIBUTE_FILE, AttributeConfigData);
        write(ARMOR_FILE, arrmorData);
        write(LANGUAGE_FILE, languageMsgConfigData);
        write(DROPS_FILE, dropsConfigData);
        write(INVASION_FILE, invasionConfigData);
    }

    /**
     * Whether the switch is on. A key absent from the settings counts as on.
     */
    public static boolean isModeEnable(String key) {
        Map<String, Enablebuild.EnableData> data = enableConfigData.Data;
        Enablebuild.EnableData entry = data != null ? data.get(key) : null;
        return entry == null || entry.enable;
    }

    /**
     * Whether the mod's day lies in the key's day..endDay, both inclusive. A key absent from the
     * settings counts as always on.
     */
    public static boolean isDayEnable(String key) {
        Map<String, Daybuild.DayData> data = dayConfigData.data;
        Daybuild.DayData entry = data != null ? data.get(key) : null;
        if (entry == null) return true;
        long day = AllSyncValue.Instance.day;
        return day >= entry.day && day <= entry.endDay;
    }

    /**
     * Rolls the key's chance in commonFloat: true with probability value (0 never, 1 always). An
     * unknown key never passes, and is logged once.
     */
    public static boolean CheckProbabilityFloat(String key) {
        Map<String, CommonBuild.CommonData_Float> data = commonConfigData.commonFloat;
        CommonBuild.CommonData_Float entry = data != null ? data.get(key) : null;
        if (entry == null) {
            if (MISSING_CHANCES.add(String.valueOf(key))) {
                ModUtils.error("No chance '{}' in the common settings (commonFloat); its roll always fails", key);
            }
            return false;
        }
        return ThreadLocalRandom.current().nextFloat() < entry.value;
    }

    // ==================== files ====================

    private static Path configDir() {
        return FMLPaths.CONFIGDIR.get().resolve("solsanor");
    }

    private static <T> T load(String fileName, Class<T> type, T current, Supplier<T> defaults) {
        Path file = configDir().resolve(fileName);
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                T value = GSON.fromJson(reader, type);
                if (value != null) return value;
            } catch (IOException | JsonParseException e) {
                ModUtils.error("Could not read settings file {}: {}", file, e.getMessage());
                return current != null ? current : defaults.get();
            }
        }
        T value = defaults.get();
        write(fileName, value);
        return value;
    }

    private static void write(String fileName, Object value) {
        Path file = configDir().resolve(fileName);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(value), StandardCharsets.UTF_8);
        } catch (IOException e) {
            ModUtils.error("Could not write settings file {}: {}", file, e.getMessage());
        }
    }

    /**
     * Keys the code relies on that a file lacks (an older file, or an entry removed by hand) are
     * added back from the defaults, and names left out of hand-written entries are filled in from
     * their keys. Nothing is written here; the next build saves it.
     */
    private static void fillMissing() {
        if (enableConfigData.Data == null) enableConfigData.Data = new LinkedHashMap<>();
        new Enablebuild().Data.forEach(enableConfigData.Data::putIfAbsent);
        enableConfigData.Data.forEach((key, entry) -> {
            if (entry != null && entry.lang == null) entry.lang = key;
        });

        if (dayConfigData.data == null) dayConfigData.data = new LinkedHashMap<>();
        new Daybuild().data.forEach(dayConfigData.data::putIfAbsent);
        dayConfigData.data.forEach((key, entry) -> {
            if (entry != null && entry.lang == null) entry.lang = key;
        });

        if (commonConfigData.commonFloat == null) commonConfigData.commonFloat = new LinkedHashMap<>();
        new CommonBuild().commonFloat.forEach(commonConfigData.commonFloat::putIfAbsent);

        if (invasionConfigData.invasionSettings != null) {
            invasionConfigData.invasionSettings.forEach((key, settings) -> {
                if (settings != null && (settings.key == null || settings.key.isEmpty())) settings.key = key;
            });
        }
    }
}
