// Stand-in for Minecraft's net.minecraft.client.gui.Font: text metrics with a fixed ADVANCE px per character and 9 px lines; split word-wraps to a width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(FormattedCharSequence text) {
        int[] chars = {0};
        text.accept((index, style, codePoint) -> {
            chars[0]++;
            return true;
        });
        return chars[0] * ADVANCE;
    }

    /** Wraps at spaces (or inside a word longer than a line) and at line breaks; every line is at most maxWidth wide. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / ADVANCE);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > perLine) {
                int space = rest.lastIndexOf(' ', perLine);
                int end = space > 0 ? space : perLine;
                lines.add(FormattedCharSequence.forward(rest.substring(0, end), text.getStyle()));
                rest = rest.substring(space > 0 ? end + 1 : end);
            }
            lines.add(FormattedCharSequence.forward(rest, text.getStyle()));
        }
        return lines;
    }
}
