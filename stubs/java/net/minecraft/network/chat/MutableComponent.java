// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: a literal or translatable text whose
// style can be changed.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private Style style;

    /** Either text (a literal) or key (a translation with args) is set. */
    MutableComponent(String text, String key, Object[] args, Style style) {
        this.text = text;
        this.key = key;
        this.args = args;
        this.style = style;
    }

    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
        }
        // Always uses the en_us table, whatever language is selected, where Minecraft translates
        // through the current language.
        return Translations.format(Translations.get(key), values);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public MutableComponent copy() {
        return new MutableComponent(text, key, args, style);
    }

    public MutableComponent withStyle(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        style = modifier.apply(style);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style);
    }

    @Override
    public String toString() {
        String contents = key == null ? "literal{" + text + "}"
                : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        return Style.EMPTY.equals(style) ? contents : contents + "[" + style + "]";
    }
}
