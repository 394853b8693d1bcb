package com.solsanor.event;

import com.solsanor.client.render.font.EodMutableComponent;
import com.solsanor.client.render.font.EodTypewriterAnimation;
import com.solsanor.mixin.ChatComponentAccessor;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "solsanor", value = Dist.CLIENT)
public class TypewriterChatTicker {
    
    // 消息队列与当前动画状态
    private static final Queue<EodMutableComponent> messageQueue = new LinkedList<>();
    /**
     * Only one animation plays at a time. Queued messages wait until this is null again.
     */
    private static EodTypewriterAnimation activeAnim = null;
    /**
     * The chat line the active animation added and rewrites, wherever newer lines have pushed it.
     */
    private static GuiMessage activeLine = null;
    private static int tickCounter = 0;
    
    // 全局播放速度：每个字停几个 tick
    private static final int TICKS_PER_CHAR = 1;
    
    /**
     * 排队播放打字机聊天栏消息
     */
    public static synchronized void startInChat(EodMutableComponent component) {
        if (component != null) {
            messageQueue.add(component);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // 1. 如果当前没有正在播放的动画，尝试从队列取一个
        if (activeAnim == null) {
            if (messageQueue.isEmpty()) return;
            EodMutableComponent nextComponent = messageQueue.poll();
            // An empty chat line is added right after this; it is the line rewritten on each frame.
            activeAnim = new EodTypewriterAnimation(nextComponent);
            tickCounter = 0;
            
            // 先往聊天栏压入一条空的初始消息，之后逐帧替换它的内容
            Minecraft.getInstance().gui.getChat().addMessage(net.minecraft.network.chat.Component.empty());
            activeLine = ((ChatComponentAccessor) Minecraft.getInstance().gui.getChat()).allMessages().get(0);
        }

        // 2. 处理计时与渲染
        tickCounter++;
        // With TICKS_PER_CHAR at 1, a frame is rendered on every client tick.
        if (tickCounter >= TICKS_PER_CHAR) {
            tickCounter = 0;
            
            // 渲染下一帧 (获取最新的打字进度快照)
            Component frameText = activeAnim.renderCurrentFrame();
            
            // 使用 Mixin Accessor 强制更新底层已发出的消息体
            ChatComponent chatGui = Minecraft.getInstance().gui.getChat();
            ChatComponentAccessor accessor = (ChatComponentAccessor) chatGui;
            
            List<GuiMessage> messages = accessor.allMessages();
            // Lines that arrived since the animation started stand before it, so it is looked up.
            int index = messages.indexOf(activeLine);
            if (index >= 0) {
                // 创建一个带有全新组件的 GuiMessage 来替换它
                activeLine = new GuiMessage(activeLine.addedTime(), frameText, activeLine.signature(), activeLine.tag());
                messages.set(index, activeLine);
                
                // 强制重排视觉表现
                accessor.eod$rescaleChat();
            }
            
            // 检查动画是否结束
            if (activeAnim.tick()) {
                // tick() returning true ends this message. The next client tick takes the next
                // queued one.
                activeAnim = null; // 本句打完，移除引用
            }
        }
    }
}
