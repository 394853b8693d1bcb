/*
 * Synchronizes the server's day, time, event mode, next mode, season and temperature to the
 * client, plus an optional chat message. encode writes a leading int flag (0 means a lang string
 * follows, 1 means none), then the fixed fields, putting NONE or SPRING in place of null enums.
 * decode reads in the same order and picks the constructor from the flag. handle defers to the
 * main thread, where ClientHandler copies the values into the shared AllSyncValue.Instance. When a
 * message is present and chat display is enabled, it also parses the message into an
 * EodMutableComponent and starts it through TypewriterChatTicker.
 */
package com.solsanor.network.packer.s2c;

import com.solsanor.client.render.font.EodMutableComponent;
import com.solsanor.config.ConfigData;
import com.solsanor.event.TypewriterChatTicker;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.SeasonType;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * [面向网络层] 全局数据同步包。
 */
public class SyncValueDataPacker implements CustomPacketPayload {

    public static final Type<SyncValueDataPacker> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("solsanor", "sync_value"));

    public static final StreamCodec<FriendlyByteBuf, SyncValueDataPacker> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                SyncValueDataPacker.encode(buf, packet);
            },
            (buf) -> {
                return SyncValueDataPacker.decode(buf);
            }
    );

    /**
     * The fields are public and mutable; null enum fields are not kept as null on the wire,
     * because encode replaces them.
     */
    public long day;
    public int time;
    public ModeEventType mode;
    public boolean isDay;
    public boolean isUpdateLevel;
    public String lang;
    public ModeEventType nextmode;
    public float temperature;
    public SeasonType season;

    /**
     * Leaves lang null, so encode writes flag 1 and sends no string.
     */
    public SyncValueDataPacker(float temperature, long day, int time, ModeEventType mode,
                               boolean isDay, boolean updateLevel, ModeEventType nextModeEvent, SeasonType season) {
        this.day = day;
        this.time = time;
        this.mode = mode;
        this.isDay = isDay;
        this.isUpdateLevel = updateLevel;
        this.nextmode = nextModeEvent;
        this.temperature = temperature;
        this.season = season;
    }

    public SyncValueDataPacker(float temperature, String lang, long day, int time, ModeEventType mode,
                               boolean isDay, boolean updateLevel, ModeEventType nextModeEvent, SeasonType season) {
        this(temperature, day, time, mode, isDay, updateLevel, nextModeEvent, season);
        this.lang = lang;
    }

    /**
     * Leaves every enum null and lang null; encoding such an instance sends NONE, NONE, SPRING and
     * no lang.
     */
    public SyncValueDataPacker() {
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // 首个 int 为 0 表示后面带有 lang 字符串，为 1 表示没有
    public static void encode(FriendlyByteBuf buf, SyncValueDataPacker dataPacker) {
        // An empty string counts the same as null: lang "" gives flag 1 and decodes on the client
        // as lang null.
        boolean hasLang = dataPacker.lang != null && !dataPacker.lang.isEmpty();
        buf.writeInt(hasLang ? 0 : 1);
        buf.writeFloat(dataPacker.temperature);
        if (hasLang) {
            buf.writeUtf(dataPacker.lang);
        }
        buf.writeLong(dataPacker.day);
        buf.writeInt(dataPacker.time);
        // writeEnum stores the constant's ordinal, so ModeEventType and SeasonType must declare
        // their constants in the same order on server and client.
        buf.writeEnum(dataPacker.mode != null ? dataPacker.mode : ModeEventType.NONE);
        buf.writeBoolean(dataPacker.isDay);
        buf.writeBoolean(dataPacker.isUpdateLevel);
        buf.writeEnum(dataPacker.nextmode != null ? dataPacker.nextmode : ModeEventType.NONE);
        buf.writeEnum(dataPacker.season != null ? dataPacker.season : SeasonType.SPRING);
    }

    public static SyncValueDataPacker decode(FriendlyByteBuf buf) {
        int type = buf.readInt();
        float temp = buf.readFloat();
        String lang = null;
        // Only flag value 0 reads a string; any other value, not just 1, is taken as having no
        // lang.
        if (type == 0) {
            lang = buf.readUtf();
        }
        long day = buf.readLong();
        int time = buf.readInt();
        ModeEventType mode = buf.readEnum(ModeEventType.class);
        boolean isDay = buf.readBoolean();
        boolean isUpdateLevel = buf.readBoolean();
        ModeEventType nextMode = buf.readEnum(ModeEventType.class);
        SeasonType season = buf.readEnum(SeasonType.class);

        if (type == 0) {
            return new SyncValueDataPacker(temp, lang, day, time, mode, isDay, isUpdateLevel, nextMode, season);
        }
        return new SyncValueDataPacker(temp, day, time, mode, isDay, isUpdateLevel, nextMode, season);
    }

    // 通过 context.enqueueWork(...) 在客户端主线程上处理
    public static void handle(SyncValueDataPacker dataPacker, IPayloadContext context) {
        context.enqueueWork(() -> ClientHandler.handlePacket(dataPacker));
    }

    private static class ClientHandler {
        private static void handlePacket(SyncValueDataPacker dataPacker) {
            var minecraft = Minecraft.getInstance();
            // 【容错保护】：防连接断开场景引发的空指针
            if (minecraft.player == null) return;

            AllSyncValue.Instance.day = dataPacker.day;
            AllSyncValue.Instance.time = dataPacker.time;
            AllSyncValue.Instance.isDay = dataPacker.isDay;
            AllSyncValue.Instance.nextNightMode = dataPacker.nextmode;
            AllSyncValue.Instance.temperature = dataPacker.temperature;
            AllSyncValue.Instance.currentSeason = dataPacker.season;

            // 白天时，危机事件模式（鲜血、流星、酸雨、地震）以 TIME 模式显示
            if ((dataPacker.mode == ModeEventType.BLOOD || dataPacker.mode == ModeEventType.METEOR || dataPacker.mode == ModeEventType.ACID_RAIN || dataPacker.mode == ModeEventType.EARTHQUAKE) && dataPacker.isDay) {
                AllSyncValue.Instance.mode = ModeEventType.TIME;
            } else {
                AllSyncValue.Instance.mode = dataPacker.mode;
            }

            // Blank strings and the literal text "null" are rejected as well. The chat_show
            // setting gates only the message; the values above are already stored.
            if (dataPacker.lang != null && !dataPacker.lang.trim().isEmpty() && !dataPacker.lang.equals("null") && ConfigData.dimensionConfigData.chat_show) {
                String targetRawText = dataPacker.lang.trim();
                // Text wrapped in square brackets is used as markup as it stands. Anything else is
                // looked up as a translation key through getOrDefault, which returns the key
                // itself when no translation exists.
                if (!targetRawText.startsWith("[") || !targetRawText.endsWith("]")) {
                    targetRawText = Language.getInstance().getOrDefault(targetRawText);
                }

                boolean isCrisis = dataPacker.mode == ModeEventType.BLOOD || dataPacker.mode == ModeEventType.METEOR || dataPacker.mode == ModeEventType.ACID_RAIN || dataPacker.mode == ModeEventType.EARTHQUAKE;
                // This uses the raw packet mode, not the daytime-adjusted one, so a BLOOD message
                // sent during the day is still coloured. Example: "Blood moon" becomes
                // "[shake:[true],color:[#FF2222],value:[Blood moon]]".
                if (isCrisis && !targetRawText.startsWith("[")) {
                    targetRawText = "[shake:[true],color:[#FF2222],value:[" + targetRawText + "]]";
                }

                EodMutableComponent networkMsg = EodMutableComponent.parse(targetRawText);

                if (isCrisis) {
                    // The click event goes on the root and on each direct sibling that is an
                    // EodMutableComponent; siblings of other component types do not get it.
                    var shakeEvent = new ClickEvent(ClickEvent.Action.RUN_COMMAND, "EOD_SHAKE_TEXT");
                    networkMsg.withStyle(style -> style.withClickEvent(shakeEvent));
                    for (Component sibling : networkMsg.getSiblings()) {
                        if (sibling instanceof EodMutableComponent eodChild) {
                            eodChild.withStyle(style -> style.withClickEvent(shakeEvent));
                        }
                    }
                }

                // Each variable is a lambda, so it reads the player name, temperature or day each
                // time it is invoked. Later packets that update AllSyncValue therefore change what
                // the message shows.
                networkMsg.registerVariable("player", () -> minecraft.player.getScoreboardName());
                networkMsg.registerVariable("client_temp", () -> AllSyncValue.Instance.temperature);
                networkMsg.registerVariable("day", () -> AllSyncValue.Instance.day);

                TypewriterChatTicker.startInChat(networkMsg);
            }
        }
    }
}
