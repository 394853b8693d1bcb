/*
 * Builds a text component tree from a bracket markup, fills ${name} placeholders from a variable
 * table at read time, and converts the tree to vanilla Minecraft components with optional
 * per-character colour gradients. parse strips one outer bracket pair and passes the rest to
 * parseContext. parseContext recurses through bracketed sections, using extractProperties to read
 * key:[value] pairs, deriveStyle to layer a style on the enclosing one from a stack, and
 * splitSmart to split multi-node values. A node's variables are merged into its
 * EodMutableComponent children on append and again on conversion, and the parent's value replaces
 * a child's value of the same name. toMinecraftMutable resolves placeholders, colours each
 * character when the style colour holds a colon-separated gradient, and converts siblings
 * recursively.
 */
package com.solsanor.client.render.font;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.NotNull;

/**
 * 支持上下文样式继承、嵌套节点、动态变量以及渐变排版的文本组件。
 */
public class EodMutableComponent implements IEodComponent {

    /** 原始字符串文本 (可能包含 ${变量名} 语法) */
    private final String rawText;

    /** 子节点列表 (允许 Vanilla MutableComponent 注入实现无缝混排) */
    private final List<Component> siblings = new ArrayList<>();

    /** 当前节点的自身样式 */
    private Style style;

    /** 动态绑定变量表 (注册时键名转小写，值通过 Supplier 在取值时实时求得) */
    private final Map<String, Supplier<Object>> variables = new HashMap<>();

    // --- 内部渲染缓存 ---
    private FormattedCharSequence visualOrderText;
    /**
     * The Language used to build visualOrderText. The cached sequence is rebuilt only when
     * Language.getInstance() returns a different object.
     */
    private Language decomposedWith;

    public EodMutableComponent(String rawText) {
        // Null text becomes empty, so rawText is never null and placeholder resolution always has
        // a string to work on.
        this.rawText = rawText != null ? rawText : "";
        this.visualOrderText = FormattedCharSequence.EMPTY;
        this.style = Style.EMPTY;
    }

    // ========================================================================
    // 变量注册与动态绑定 API
    // ========================================================================

    /**
     * 注册并绑定一个静态变量值（快速包装为 Supplier）。
     *
     * @param key   变量名 (使用时忽略大小写，内部统一转小写)
     * @param value 变量值 (绑定时值固定，不会随 Entity 状态改变)
     * @return 返回组件自身以支持链式调用
     */
    public EodMutableComponent registerVariable(String key, Object value) {
        if (key != null) {
            // The value is captured once, so the supplier returns the same object on every call. A
            // null value resolves to an empty string.
            this.variables.put(key.toLowerCase().trim(), () -> value);
        }
        return this;
    }

    /**
     * 注册一个动态 Supplier 供应商！
     * 每当文本被实际渲染或转换为 Minecraft 组件时，都会实时调用 get() 获取最新值！
     *
     * @param key      变量名
     * @param supplier Lambda 提供的动态取值引用 (例: () -> meteorEntity.getDynamicValue())
     * @return 返回组件自身以支持链式调用
     */
    public EodMutableComponent registerVariable(String key, Supplier<Object> supplier) {
        if (key != null && supplier != null) {
            this.variables.put(key.toLowerCase().trim(), supplier);
        }
        return this;
    }

    /**
     * 批量导入并合并变量池，同名键会被导入的值覆盖。
     *
     * @param vars 需要合并导入的变量 Supplier 映射表
     * @return 返回组件自身以支持链式调用
     */
    public EodMutableComponent importVariables(Map<String, Supplier<Object>> vars) {
        if (vars != null) {
            // Keys are stored exactly as given, without the lowercasing and trimming the register
            // methods apply. Callers must pass lowercase, trimmed keys for lookups to find them.
            this.variables.putAll(vars);
        }
        return this;
    }

    /**
     * 获取指定键名的实时值 (如果变量由 Supplier 绑定，每次调用都将返回实体当前的状态)。
     *
     * @param key 变量键名 (大小写不敏感)
     * @return 变量对应的即时字符串；如果未注册该变量则返回空字符串
     */
    public String getVariableValue(String key) {
        if (key == null) return "";
        // The key is normalised the same way as on registration, so " HP " and "hp" hit the same
        // entry.
        Supplier<Object> supplier = variables.get(key.toLowerCase().trim());
        if (supplier != null) {
            Object obj = supplier.get();
            return obj != null ? obj.toString() : "";
        }
        return "";
    }

    // ========================================================================
    // IEodComponent 接口标准实现与运行时文本推导
    // ========================================================================

    /**
     * 解析 rawText 中的占位符引用（如 ${体力}）。
     * 每次调用都会重新求值，以便实体状态的变化即时反映到文本上。
     *
     * @param text 包含 ${变量名} 语法的原始文本
     * @return 替换占位符为变量即时动态值后的最终字符串
     */
    private String resolveTextVariables(String text) {
        // Text without "${" is returned as-is, without copying.
        if (text == null || !text.contains("${")) return text;

        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Example with hp bound to 10 and max unregistered: "HP ${ Hp }/${max}" gives "HP
        // 10/${max}". In "A ${b" the placeholder never closes, so everything from "${" on is
        // copied unchanged.
        while (i < text.length()) {
            char c = text.charAt(i);
            // Only "${" opens a placeholder; a lone '$' or '{' is copied as plain text.
            if (c == '$' && i + 1 < text.length() && text.charAt(i + 1) == '{') {
                int start = i;
                i += 2;
                int varStart = i;
                while (i < text.length() && text.charAt(i) != '}') {
                    i++;
                }
                if (i >= text.length()) {
                    // 未闭合，不替换，原样输出
                    sb.append(text.substring(start));
                    break;
                } else {
                    // The name is trimmed and lowercased before lookup, matching how registration
                    // stores keys.
                    String varName = text.substring(varStart, i).toLowerCase().trim();
                    // 检查是否注册过该变量
                    if (variables.containsKey(varName)) {
                        sb.append(getVariableValue(varName));
                    } else {
                        // 未注册，原样保留 ${变量名}
                        sb.append(text, start, i + 1);
                    }
                    // Steps past the closing brace.
                    i++;
                }
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    @Override
    @NotNull
    public Style getStyle() {
        return this.style;
    }

    public ComponentContents getContents() {
        // Placeholders are resolved on every call, so the contents reflect current variable
        // values.
        return PlainTextContents.create(resolveTextVariables(this.rawText));
    }

    @Override
    public List<Component> getSiblings() {
        return this.siblings;
    }

    public FormattedCharSequence getVisualOrderText() {
        Language language = Language.getInstance();
        if (this.decomposedWith != language) {
            this.visualOrderText = language.getVisualOrder(this);
            this.decomposedWith = language;
        }
        return this.visualOrderText;
    }

    public EodMutableComponent setStyle(Style style) {
        // Null resets to the empty style, so style is never null.
        this.style = style != null ? style : Style.EMPTY;
        return this;
    }

    public EodMutableComponent withStyle(UnaryOperator<Style> modifier) {
        this.style = modifier.apply(this.style);
        return this;
    }

    public EodMutableComponent append(String text) {
        return this.append(new EodMutableComponent(text));
    }

    /**
     * Parent values overwrite any child variable of the same name. Variables registered on this
     * component after the append reach the child only when toMinecraftMutable imports them again.
     */
    public EodMutableComponent append(Component component) {
        // Null components are ignored.
        if (component != null) {
            // 注入阶段：如果注入的是我们自定义的 Eod 组件，让它继承当前组件的变量池
            if (component instanceof EodMutableComponent childEod) {
                // 将父变量池合并进子节点自己的变量表
                childEod.importVariables(this.variables);
            }
            this.siblings.add(component);
        }
        return this;
    }

    @Override
    public boolean hasGradient() {
        // 兼容原版解析，如果样式带渐变就返回 true
        return this.style.getColor() != null && this.style.getColor().serialize().contains(":");
    }

    @Override
    public String getEodVersion() {
        return "v1.0.1-forge1.20.1";
    }

    // ========================================================================
    // 解析算法：支持继承颜色、点击继承、逐节点染色
    // ========================================================================

    public static EodMutableComponent parse(String rawMessage) {
        // Null gives an empty component. One outer pair of brackets is stripped when the first
        // bracket closes at the very end. The stack starts with Style.EMPTY, so peek is never null.
        if (rawMessage == null) return new EodMutableComponent("");

        String trimmed = rawMessage.trim();
        Deque<Style> styleStack = new ArrayDeque<>();
        styleStack.push(Style.EMPTY);

        // Finds where the first top-level bracket closes. "[color:[red] value:[Hi]]" closes at its
        // last character, so the outer pair is stripped. "[a] [b]" closes at index 2, so the text
        // is parsed whole.
        int depth = 0, close = -1;
        for (int i = 0; i < trimmed.length() && close < 0; i++) {
            if (trimmed.charAt(i) == '[') depth++;
            else if (trimmed.charAt(i) == ']' && --depth == 0) close = i;
        }
        if (trimmed.startsWith("[") && close == trimmed.length() - 1) {
            String inner = trimmed.substring(1, trimmed.length() - 1);
            return parseContext(inner, styleStack);
        } else {
            return parseContext(trimmed, styleStack);
        }
    }

    /**
     * Parses one bracket level. A segment with a value or values key becomes a styled node; any
     * other segment is split into plain text runs and nested bracket sections.
     */
    private static EodMutableComponent parseContext(String segment, Deque<Style> styleStack) {
        EodMutableComponent rootComponent = new EodMutableComponent("");
        if (segment == null || segment.isEmpty()) return rootComponent;

        // Any word that starts with a letter and is followed by optional spaces or colons and then
        // a bracket counts as a key, so this check also looks inside what reads as plain text.
        Map<String, String> props = extractProperties(segment);

        if (!props.isEmpty() && (props.containsKey("values") || props.containsKey("value"))) {
            // The new style starts from the enclosing one, so properties left unset, such as
            // colour or bold, are inherited. It stays on the stack while the nested nodes are
            // parsed.
            Style currentStyle = deriveStyle(styleStack.peek(), props);
            styleStack.push(currentStyle);

            EodMutableComponent subComponent = new EodMutableComponent("");

            if (props.containsKey("values")) {
                // Values are split on colons outside brackets, giving one node per piece.
                List<String> nodes = splitSmart(props.get("values"));
                List<TextColor> colorPool = new ArrayList<>();

                if (props.containsKey("colors")) {
                    // colors may be written with or without brackets. Each colon-separated entry
                    // that parses is kept, and the rest are dropped.
                    String cleanColors = props.get("colors").replace("[", "").replace("]", "");
                    for (String c : cleanColors.split(":")) {
                        TextColor tc = TextColor.parseColor(c.trim()).result().orElse(null);
                        if (tc != null) colorPool.add(tc);
                    }
                }

                for (int i = 0; i < nodes.size(); i++) {
                    Style nodeStyle = currentStyle;

                    ClickEvent parentClickEvent = currentStyle.getClickEvent();

                    if (!colorPool.isEmpty()) {
                        // Nodes past the end of the pool reuse the last colour: three nodes with
                        // colours red:blue get red, blue and blue.
                        TextColor chosenColor = colorPool.get(Math.min(i, colorPool.size() - 1));
                        nodeStyle = nodeStyle.withColor(chosenColor);
                    } else if (props.get("colors") != null && props.get("colors").contains(":")) {
                        nodeStyle = nodeStyle.withColor(TextColor.parseColor(props.get("colors")).result().orElse(null));
                    }

                    if (parentClickEvent != null) {
                        nodeStyle = nodeStyle.withClickEvent(parentClickEvent);
                    }

                    // Pushed so that plain text inside the node picks up its colour, then popped
                    // right after so the stack returns to currentStyle for the next node.
                    styleStack.push(nodeStyle);
                    EodMutableComponent parsedNode = parseContext(nodes.get(i), styleStack);

                    // Replaces whatever style the nested parse gave the node's root.
                    parsedNode.setStyle(nodeStyle);

                    subComponent.append(parsedNode);
                    styleStack.pop();
                }
            } else {
                // A single value is parsed as its own segment and given the derived style.
                subComponent = parseContext(props.get("value"), styleStack);
                subComponent.setStyle(currentStyle);
            }

            // Balances the push of currentStyle, so the caller sees the stack as it was on entry.
            styleStack.pop();
            return subComponent;

        } else {
            // Example: "Hi [value:[x]] there" yields three children: "Hi " with the stack-top
            // style, the parsed bracket node, and " there".
            StringBuilder plainTextBuffer = new StringBuilder();
            int pos = 0;

            while (pos < segment.length()) {
                char c = segment.charAt(pos);

                if (c == '[') {
                    // Text gathered before a bracket is flushed first, so the children keep their
                    // order.
                    if (plainTextBuffer.length() > 0) {
                        EodMutableComponent textNode = new EodMutableComponent(plainTextBuffer.toString());
                        textNode.setStyle(styleStack.peek());
                        rootComponent.append(textNode);
                        plainTextBuffer.setLength(0);
                    }

                    int depth = 1;
                    pos++;
                    int start = pos;
                    while (pos < segment.length() && depth > 0) {
                        char cc = segment.charAt(pos);
                        if (cc == '[') depth++;
                        else if (cc == ']') depth--;
                        pos++;
                    }

                    // An unclosed bracket leaves depth above zero, and its content is dropped.
                    if (depth == 0) {
                        String nodeContent = segment.substring(start, pos - 1);
                        // Nested sections share the same stack, so they inherit the enclosing
                        // style.
                        EodMutableComponent sub = parseContext(nodeContent, styleStack);
                        rootComponent.append(sub);
                    }
                } else {
                    plainTextBuffer.append(c);
                    pos++;
                }
            }

            if (plainTextBuffer.length() > 0) {
                EodMutableComponent trailingNode = new EodMutableComponent(plainTextBuffer.toString());
                trailingNode.setStyle(styleStack.peek());
                rootComponent.append(trailingNode);
            }

            return rootComponent;
        }
    }

    // ========================================================================
    // 样式解析、折叠求值内部辅助工具
    // ========================================================================

    private static Style deriveStyle(Style parent, Map<String, String> props) {
        // Each property present is applied on top of the parent; absent properties keep the
        // parent's value.
        Style style = parent;

        if (props.containsKey("color")) {
            String colorVal = props.get("color");
            // An unparsable colour is ignored, and the parent colour is kept.
            TextColor color = TextColor.parseColor(colorVal).result().orElse(null);
            if (color != null) style = style.withColor(color);
        }

        // parseBoolean gives true only for "true" in any case. A present key with any other value
        // therefore sets the flag to false, even when the parent had it on.
        if (props.containsKey("bold")) style = style.withBold(Boolean.parseBoolean(props.get("bold")));
        if (props.containsKey("italic")) style = style.withItalic(Boolean.parseBoolean(props.get("italic")));
        if (props.containsKey("underlined")) style = style.withUnderlined(Boolean.parseBoolean(props.get("underlined")));
        if (props.containsKey("strikethrough")) style = style.withStrikethrough(Boolean.parseBoolean(props.get("strikethrough")));
        if (props.containsKey("obfuscated")) style = style.withObfuscated(Boolean.parseBoolean(props.get("obfuscated")));

        // Shake is signalled by a run-command click event carrying a marker string. It replaces
        // any click event inherited from the parent.
        if (props.containsKey("shake") && Boolean.parseBoolean(props.get("shake"))) {
            style = style.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "EOD_SHAKE_TEXT"));
        }
        return style;
    }

    /**
     * Reads key:[value] pairs. For example, "Color:[#FF0000] value:[Hi [b]]" gives color = #FF0000
     * and value = Hi [b]. Keys are lowercased, a repeated key keeps its last value, and a key not
     * followed by a bracket is dropped.
     */
    private static Map<String, String> extractProperties(String content) {
        Map<String, String> map = new HashMap<>();
        int pos = 0;
        while (pos < content.length()) {
            char c = content.charAt(pos);
            if (Character.isLetter(c)) {
                int start = pos;
                while (pos < content.length() && Character.isLetterOrDigit(content.charAt(pos))) pos++;
                String key = content.substring(start, pos).toLowerCase();

                while (pos < content.length() && (Character.isWhitespace(content.charAt(pos)) || content.charAt(pos) == ':')) pos++;

                if (pos < content.length() && content.charAt(pos) == '[') {
                    int depth = 1;
                    pos++;
                    int vStart = pos;
                    // Matches nested brackets, so a value can contain bracketed sections of its
                    // own.
                    while (pos < content.length() && depth > 0) {
                        char cc = content.charAt(pos);
                        if (cc == '[') depth++;
                        else if (cc == ']') depth--;
                        pos++;
                    }
                    // An unclosed bracket holds no value.
                    if (depth == 0) map.put(key, content.substring(vStart, pos - 1));
                    // Resumes scanning right after the value, skipping the extra step below.
                    continue;
                }
            }
            pos++;
        }
        return map;
    }

    /**
     * Splits on colons at bracket depth zero, trimming each piece and skipping empty ones:
     * "a:[b:c]::d" gives a, [b:c] and d.
     */
    private static List<String> splitSmart(String val) {
        List<String> res = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        for (char c : val.toCharArray()) {
            if (c == '[') depth++;
            if (c == ']') depth--;
            if (c == ':' && depth == 0) {
                if (sb.length() > 0) {
                    res.add(sb.toString().trim());
                    sb.setLength(0);
                }
            } else sb.append(c);
        }
        if (sb.length() > 0) res.add(sb.toString().trim());
        return res;
    }

    // ========================================================================
    // 对接 MC 核心：变量解析与渐变插值
    // ========================================================================

    /**
     * 将自定义组件树转换为原版组件树，支持逐字渐变、点击继承与变量即时解析。
     *
     * @return 原版可渲染的 MutableComponent 根节点
     */
    @Override
    public MutableComponent toMinecraftMutable() {
        // Builds a new vanilla tree on each call: an empty root holding this node's text, followed
        // by one converted child per sibling.
        MutableComponent vanillaRoot = Component.empty();

        // 1. 进行动态变量占位替换
        String resolvedText = resolveTextVariables(this.rawText);

        // 2. 如果具备渐变 (gradient)，对本节点文本进行逐字染色叠加
        String colorString = this.style.getColor() != null ? this.style.getColor().serialize() : "";
        List<TextColor> gradientColors = parseGradientExpression(colorString);

        if (!resolvedText.isEmpty()) {
            if (gradientColors != null && gradientColors.size() >= 2) {
                int len = resolvedText.length();
                for (int i = 0; i < len; i++) {
                    // Spreads ratios evenly from 0 at the first character to 1 at the last. Five
                    // characters get 0, 0.25, 0.5, 0.75 and 1; a single character gets 0, which is
                    // the first colour.
                    float ratio = len > 1 ? (float) i / (len - 1) : 0.0f;
                    TextColor interpolatedColor = interpolateColor(gradientColors, ratio);
                    // 继承外层样式（包括点击/悬浮事件），同时叠加插值渐变颜色
                    Style singleStyle = this.style.withColor(interpolatedColor);
                    // Each character becomes its own literal so that it can carry its own colour.
                    vanillaRoot.append(Component.literal(String.valueOf(resolvedText.charAt(i))).setStyle(singleStyle));
                }
            } else {
                // 单一颜色或无颜色，正常绘制
                vanillaRoot.append(Component.literal(resolvedText).setStyle(this.style));
            }
        }

        // 3. 递归处理挂载的子节点并合并变量池
        for (Component sibling : this.getSiblings()) {
            // Variables are imported again on every conversion, so parent variables registered
            // after the append still reach the child, and the parent's value wins on a shared
            // name.
            if (sibling instanceof EodMutableComponent eodSibling) {
                // 继承父节点中注册的变量配置
                eodSibling.importVariables(this.variables);
                vanillaRoot.append(eodSibling.toMinecraftMutable());
            } else if (sibling instanceof IEodComponent eodSibling) {
                vanillaRoot.append(eodSibling.toMinecraftMutable());
            } else {
                // Plain vanilla siblings are added as they are, with no placeholder resolution.
                vanillaRoot.append(sibling);
            }
        }

        return vanillaRoot;
    }

    // ========================================================================
    // 内部渐变插值工具
    // ========================================================================

    public Map<String, Supplier<Object>> getVariables() {
        // Returns the live table. Changes made through it affect this component and pass to
        // children at the next append or conversion.
        return variables;
    }

    public TextColor getInterpolatedColor(String colorString, float ratio) {
        List<TextColor> gradientColors = parseGradientExpression(colorString);
        if (gradientColors != null && gradientColors.size() >= 2) {
            return interpolateColor(gradientColors, ratio);
        }
        // A string without a usable gradient is parsed as a single colour; an unparsable string
        // gives null.
        return TextColor.parseColor(colorString).result().orElse(null);
    }

    private List<TextColor> parseGradientExpression(String colorStr) {
        if (colorStr != null && colorStr.contains(":")) {
            // Example: "gradient(#FF0000:#0000FF)" loses its wrapper and splits into two colours.
            // A string without a colon, or with no parsable entry, gives null.
            String cleanStr = colorStr.replace("gradient(", "").replace(")", "");
            String[] tokens = cleanStr.split(":");
            List<TextColor> colors = new ArrayList<>();
            for (String token : tokens) {
                TextColor c = TextColor.parseColor(token.trim()).result().orElse(null);
                if (c != null) colors.add(c);
            }
            return colors.isEmpty() ? null : colors;
        }
        return null;
    }

    private TextColor interpolateColor(List<TextColor> colors, float ratio) {
        // Maps the ratio onto the segments between neighbouring colours. With three colours, 0.75
        // gives a target of 1.5, so the result is halfway between the second and third colours.
        int segments = colors.size() - 1;
        float target = ratio * segments;
        int idx = (int) Math.floor(target);
        // A ratio of 1 or more returns the last colour, so the next colour is never read past the
        // end of the list.
        if (idx >= segments) return colors.get(colors.size() - 1);

        float localRatio = target - idx;
        TextColor c1 = colors.get(idx);
        TextColor c2 = colors.get(idx + 1);

        // Channels are blended linearly and truncated: 0xFF0000 and 0x0000FF at 0.5 give red 127
        // and blue 127, which is 0x7F007F.
        int r = (int) ((((c1.getValue() >> 16) & 0xFF) * (1.0f - localRatio)) + (((c2.getValue() >> 16) & 0xFF) * localRatio));
        int g = (int) ((((c1.getValue() >> 8) & 0xFF) * (1.0f - localRatio)) + (((c2.getValue() >> 8) & 0xFF) * localRatio));
        int b = (int) (((c1.getValue() & 0xFF) * (1.0f - localRatio)) + ((c2.getValue() & 0xFF) * localRatio));

        return TextColor.fromRgb((r << 16) | (g << 8) | b);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("EodComponent{text='").append(this.rawText).append("'");
        if (!this.variables.isEmpty()) {
            sb.append(", registeredVariables=").append(this.variables.keySet());
        }
        // Compared by reference, so the style is printed only when it is not the shared empty
        // instance.
        if (this.style != Style.EMPTY) {
            sb.append(", style=").append(this.style);
        }
        if (!this.siblings.isEmpty()) {
            sb.append(", siblings=").append(this.siblings);
        }
        sb.append("}");
        return sb.toString();
    }
}
