package com.solsanor.client.render.font;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/// EOD 自定义文本组件接口
public interface IEodComponent extends Component {
    /**
     * EOD 专属渐变色检测接口
     */
    boolean hasGradient();

    String getEodVersion();

    /**
     * 转回原生组件以供 ChatComponent/Font 无缝渲染
     */
    default MutableComponent toMinecraftMutable() {
        // 自定义组件直接使用其自身的转换
        if (this instanceof EodMutableComponent eodComp) {
            // EodMutableComponent instances use their own conversion instead of the generic copy
            // below.
            return eodComp.toMinecraftMutable();
        }

        // 其他实现：按原版方式复制文本、样式与子组件
        MutableComponent vanillaMutable = this.plainCopy();
        // The own contents only (getString would already hold the siblings' text); the style is
        // copied onto it, and sibling components are appended as they are.
        vanillaMutable.setStyle(this.getStyle());
        for (Component sibling : this.getSiblings()) {
            vanillaMutable.append(sibling);
        }
        return vanillaMutable;
    }
}
