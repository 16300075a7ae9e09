// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a text field taking typing and edit keys while focused; typing and setValue apply filter and max length, then fire the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_HOME = 268;
    private static final int KEY_END = 269;

    private final Font font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean editable = true;
    private boolean canLoseFocus = true;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursor = value.length();
            changed();
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setCanLoseFocus(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }

    public void setTextColor(int textColor) {
        // display only: nothing is drawn
    }

    public void setHint(Component hint) {
        // display only: nothing is drawn
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setFocused(boolean focused) {
        if (focused || canLoseFocus) {
            super.setFocused(focused);
        }
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    /** Puts the cursor at the character boundary nearest left of the click. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        // Horizontal scrolling is ignored, so the offset counts from the first character, whereas
        // Minecraft's EditBox adds the characters scrolled off the left of a long value.
        double offset = mouseX - getX() - (bordered ? 4 : 0);
        cursor = 0;
        while (cursor < value.length() && font.width(value.substring(0, cursor + 1)) <= offset) {
            cursor++;
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') {
            return false;
        }
        if (value.length() < maxLength) {
            edit(value.substring(0, cursor) + codePoint + value.substring(cursor), cursor + 1);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // The modifiers argument is ignored, so there is no selection, clipboard or word jump,
        // whereas Minecraft's EditBox handles Ctrl+A/C/V/X, Shift selection and Ctrl word moves
        // and deletes.
        switch (keyCode) {
            case KEY_BACKSPACE -> {
                if (cursor > 0) {
                    edit(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
                }
            }
            case KEY_DELETE -> {
                if (cursor < value.length()) {
                    edit(value.substring(0, cursor) + value.substring(cursor + 1), cursor);
                }
            }
            case KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case KEY_HOME -> cursor = 0;
            case KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    private void edit(String next, int nextCursor) {
        if (filter.test(next)) {
            value = next;
            cursor = nextCursor;
            changed();
        }
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }
}
