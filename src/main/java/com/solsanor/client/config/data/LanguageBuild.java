package com.solsanor.client.config.data;

import com.solsanor.utils.type.LevelTimeType;
import com.solsanor.utils.type.ModeEventType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Broadcast messages. GameTimeHelper picks, by weight, among the entries whose day window holds
 * the day and whose time and eventMode equal the moment being announced: DAY (dawn, with TIME, or
 * with the event that just ended), NIGHT (dusk, with tonight's mode), WARN (the dawn warning of
 * tonight's event) and EVENT (an event switched on mid-night). msg is a translation key, or text
 * ("[...]" markup is parsed as is); ${player} and ${day} are filled in on the client.
 */
public class LanguageBuild {

    public Map<String, LanguageMsgData> data = new LinkedHashMap<>();

    {
        // dawn
        data.put("dawn", msg("solsanor.msg.dawn", ModeEventType.TIME, LevelTimeType.DAY));
        data.put("dawn_blood", msg("solsanor.msg.dawn.blood", ModeEventType.BLOOD, LevelTimeType.DAY));
        data.put("dawn_meteor", msg("solsanor.msg.dawn.meteor", ModeEventType.METEOR, LevelTimeType.DAY));
        data.put("dawn_acid_rain", msg("solsanor.msg.dawn.acid_rain", ModeEventType.ACID_RAIN, LevelTimeType.DAY));
        data.put("dawn_earthquake", msg("solsanor.msg.dawn.earthquake", ModeEventType.EARTHQUAKE, LevelTimeType.DAY));
        // dusk
        data.put("dusk", msg("solsanor.msg.dusk", ModeEventType.TIME, LevelTimeType.NIGHT));
        data.put("dusk_blood", msg("solsanor.msg.dusk.blood", ModeEventType.BLOOD, LevelTimeType.NIGHT));
        data.put("dusk_meteor", msg("solsanor.msg.dusk.meteor", ModeEventType.METEOR, LevelTimeType.NIGHT));
        data.put("dusk_acid_rain", msg("solsanor.msg.dusk.acid_rain", ModeEventType.ACID_RAIN, LevelTimeType.NIGHT));
        data.put("dusk_earthquake", msg("solsanor.msg.dusk.earthquake", ModeEventType.EARTHQUAKE, LevelTimeType.NIGHT));
        // warning at dawn of tonight's event
        data.put("warn_blood", msg("solsanor.msg.warn.blood", ModeEventType.BLOOD, LevelTimeType.WARN));
        data.put("warn_meteor", msg("solsanor.msg.warn.meteor", ModeEventType.METEOR, LevelTimeType.WARN));
        data.put("warn_acid_rain", msg("solsanor.msg.warn.acid_rain", ModeEventType.ACID_RAIN, LevelTimeType.WARN));
        data.put("warn_earthquake", msg("solsanor.msg.warn.earthquake", ModeEventType.EARTHQUAKE, LevelTimeType.WARN));
        // an event started outside the dusk roll (command or API)
        data.put("event_blood", msg("solsanor.msg.event.blood", ModeEventType.BLOOD, LevelTimeType.EVENT));
        data.put("event_meteor", msg("solsanor.msg.event.meteor", ModeEventType.METEOR, LevelTimeType.EVENT));
        data.put("event_acid_rain", msg("solsanor.msg.event.acid_rain", ModeEventType.ACID_RAIN, LevelTimeType.EVENT));
        data.put("event_earthquake", msg("solsanor.msg.event.earthquake", ModeEventType.EARTHQUAKE, LevelTimeType.EVENT));
    }

    private static LanguageMsgData msg(String msg, ModeEventType eventMode, LevelTimeType time) {
        return new LanguageMsgData(0, 99999, msg, eventMode, time, new String[0], 100);
    }

    public static class LanguageMsgData {
        public int day = 0;
        public int endDay = 99999;
        public String msg = "";
        public ModeEventType eventMode = ModeEventType.TIME;
        public LevelTimeType time = LevelTimeType.NONE;
        public String[] pre = new String[0];
        public int weight = 100;

        public LanguageMsgData() {
        }

        public LanguageMsgData(int day, int endDay, String msg, ModeEventType eventMode, LevelTimeType time, String[] pre, int weight) {
            this.day = day;
            this.endDay = endDay;
            this.msg = msg;
            this.eventMode = eventMode;
            this.time = time;
            this.pre = pre;
            this.weight = weight;
        }
    }
}
