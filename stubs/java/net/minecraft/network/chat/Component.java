// Stand-in for Minecraft's net.minecraft.network.chat.Component: a piece of chat/GUI text (literal or translated
// through the en_us.json files on the class path) with a style; getString() is the text a player reads.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0], Style.EMPTY);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0], Style.EMPTY);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args.clone(), Style.EMPTY);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The plain text: literal text, or the en_us translation with its arguments filled in (the key if missing). */
    String getString();

    Style getStyle();

    /** A mutable copy with the same contents and style. */
    MutableComponent copy();

    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString(), getStyle());
    }
}
