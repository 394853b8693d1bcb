/*
 * Reveals a text component one character at a time. The constructor counts the characters once,
 * and each tick raises the visible count by one until it reaches that total. renderCurrentFrame
 * rebuilds a standard component tree holding only that many characters, walking the source and its
 * siblings depth first and drawing from one shared quota. Gradient colors are computed against the
 * full text length, so partly revealed text already has the colors it will keep when complete.
 */
package com.solsanor.client.render.font;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.PlainTextContents;

public class EodTypewriterAnimation {
    private final EodMutableComponent sourceComponent;
    /**
     * Characters in the root's own plain text plus the getString length of each direct sibling. It
     * is fixed at construction, so later edits to the component are not counted.
     */
    private final int totalLength;
    private int currentLength = 0;

    public EodTypewriterAnimation(EodMutableComponent component) {
        this.sourceComponent = component;
        this.totalLength = calculateTotalLength(component);
    }

    /**
     * Returns false when it advanced the count and true once the count already equals the total.
     * For example, with a total of 3, calls one to three return false and the fourth returns true.
     */
    public boolean tick() {
        if (currentLength < totalLength) {
            currentLength++;
            return false;
        }
        return true;
    }

    /**
     * A fresh tree is built on every call. Before the first tick the count is zero, so the result
     * is only the empty, styled root.
     */
    public MutableComponent renderCurrentFrame() {
        // 实例化一个标准的容器，名为 vanillaRoot。
        MutableComponent vanillaRoot = Component.empty();
        // 沿用根组件的样式
        vanillaRoot.setStyle(sourceComponent.getStyle());

        // 剩余可显示字符数（用数组以便在递归中共享修改）
        int[] charQuota = {currentLength};

        // 递归构建裁剪后的原版组件树
        buildClippedVanilla(sourceComponent, vanillaRoot, charQuota);

        return vanillaRoot;
    }

    /**
     * Appends the component's own plain text, cut to the quota, and then its siblings in order. It
     * subtracts whatever it appends, so later siblings see only the remainder. Example: text "Hi"
     * with a plain sibling "there" and a quota of 3 appends "Hi" and then "t".
     */
    private void buildClippedVanilla(EodMutableComponent eodComp, MutableComponent parent, int[] quota) {
        if (quota[0] <= 0) return;

        // 提取纯文本内容
        String resolvedText = "";
        if (eodComp.getContents() instanceof PlainTextContents literal) {
            resolvedText = literal.text();
        }
        // 获取样式
        Style style = eodComp.getStyle();

        // 按剩余配额裁剪文本
        if (!resolvedText.isEmpty()) {
            int available = Math.min(resolvedText.length(), quota[0]);
            String clippedText = resolvedText.substring(0, available);
            quota[0] -= available;

            // 提取当前样式的颜色字符串 (如 "#FFFFFF")
            String colorStr = style.getColor() != null ? style.getColor().serialize() : "";

            if (eodComp.hasGradient()) {
                // 渐变时逐字着色，比例按完整文本长度计算
                int len = clippedText.length();
                for (int i = 0; i < len; i++) {
                    // Example: for text "abcd" with two characters visible, the ratios are 0 and
                    // 1/3, the same as in the full frame. A single character uses 0 so there is no
                    // division by zero.
                    float ratio = resolvedText.length() > 1 ? (float) i / (resolvedText.length() - 1) : 0f;
                    TextColor interpolatedColor = eodComp.getInterpolatedColor(colorStr, ratio);
                    parent.append(Component.literal(String.valueOf(clippedText.charAt(i)))
                            .setStyle(style.withColor(interpolatedColor)));
                }
            } else {
                // 无渐变时整段追加
                parent.append(Component.literal(clippedText).setStyle(style));
            }
        }

        // 处理子组件
        for (Component sibling : eodComp.getSiblings()) {
            if (quota[0] <= 0) break;

            // Custom siblings receive the parent's variables on every frame. Each is built into
            // its own styled container that draws from the same quota.
            if (sibling instanceof EodMutableComponent eodSibling) {
                // 自定义子组件：继承变量后放入新容器递归构建
                eodSibling.importVariables(eodComp.getVariables());
                MutableComponent childContainer = Component.empty().setStyle(eodSibling.getStyle());
                buildClippedVanilla(eodSibling, childContainer, quota);
                parent.append(childContainer);
            } else {
                // 原版子组件：按配额截取其文本

                String siblingText = sibling.getString();
                // getString flattens the vanilla sibling together with its children, and the cut
                // text carries only the sibling's top-level style.
                int available = Math.min(siblingText.length(), quota[0]);

                parent.append(Component.literal(siblingText.substring(0, available))
                        .setStyle(sibling.getStyle()));
                quota[0] -= available;
            }
        }
    }
    private int calculateTotalLength(EodMutableComponent comp) {
        // Contents other than plain text count as zero characters, which matches
        // buildClippedVanilla appending no own text for them.
        String resolvedText = comp.getContents() instanceof PlainTextContents literal ? literal.text() : "";
        int len = resolvedText.length();
        for (Component sibling : comp.getSiblings()) {
            len += sibling.getString().length();
        }
        return len;
    }
}
