package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * One-line text field. Character keys type at the caret (input mode 1 takes digits only; with
 * DeviceKeyMapper enabled, letter keys are mapped first), clear deletes before the caret, and select
 * opens the phone's text editor on the whole text. Each edit is reported to the screen's listener
 * as -100, which the list filters and address forms act on.
 */
public class InputField extends Widget implements CommandListener, Runnable {
    public boolean multiline;
    public int inputMode;
    public boolean hasText;
    public TextListView choice;
    public boolean listShown;
    public boolean autoComplete;
    public boolean changed;
    public boolean inlineMode;
    /** Set on the search and filter fields (setInputLocked); they take keys and the editor as any field. */
    public boolean locked;
    public boolean editable = true;
    public int menuItemCount;
    public int mode;
    private String text;
    private String hint;
    private int maxLength;
    private int caret;
    private TextBox editor;
    private ScreenCanvas screen;

    public InputField(String text) {
        this(text, null);
    }

    public InputField(String text, String hint) {
        this.hint = hint;
        setText(text);
    }

    public String getText() {
        return text;
    }

    /** The text as the field's filter passes it on. */
    public String getValue() {
        return filterText(text);
    }

    public void setText(String value) {
        text = value == null ? "" : value;
        // A limit of 0 or below means no limit; otherwise longer text is cut to the limit.
        if (maxLength > 0 && text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        // Every setText puts the caret after the last character.
        caret = text.length();
        hasText = text.length() > 0;
        requestRepaint();
    }

    /** Hook for subclasses; the plain field keeps the text as typed. */
    public String filterText(String value) {
        return value;
    }

    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
        requestRepaint();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // Re-applying the current text cuts it to the new limit and moves the caret to the end.
        setText(text);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setHint(String hint) {
        this.hint = hint;
        requestRepaint();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        requestRepaint();
    }

    public void setCaretPosition(int position) {
        // Clamped to 0 through the text length, so a caret outside the text never arises.
        caret = Math.max(0, Math.min(position, text.length()));
    }

    public int getPreferredHeight() {
        // The 6 px add 3 px of padding above and below the text, matching the 3 px inset draw
        // uses.
        return TextUtil.getFont(TextUtil.resources.plainFont).getHeight() + 6;
    }

    public void update(boolean edited, boolean showList, String value) {
        changed = edited;
        listShown = showList && choice != null;
        setText(value);
    }

    public void onStateChanged() {
        listShown = false;
        if (choice != null) {
            choice.visible = false;
        }
        super.onStateChanged();
    }

    public boolean handlePress(int px, int py) {
        // A press anywhere on the field acts as the select key and opens the editor.
        return handleKey(TextUtil.resources.selectKey);
    }

    public boolean handleKey(int key) {
        if (!editable || !enabled) {
            return false;
        }
        if (key == TextUtil.resources.selectKey) {
            openEditor();
            return true;
        }
        if (key == TextUtil.resources.clearKey) {
            // With the caret at the start there is nothing to delete, and the key is left to
            // others.
            if (caret == 0) {
                return false;
            }
            text = text.substring(0, caret - 1) + text.substring(caret);
            caret--;
            hasText = text.length() > 0;
            edited();
            return true;
        }
        // Key codes of 0 or below never type a character.
        return key > 0 && handleInputKey(key);
    }

    /** Types the character of a key at the caret; false for a key that types nothing here. */
    public synchronized boolean handleInputKey(int key) {
        // With the mapper disabled, the key code itself is taken as the character.
        char c = DeviceKeyMapper.enabled ? DeviceKeyMapper.toKeyChar(key, inputMode == 1 ? 1 : 0) : (char) key;
        // Characters below space are rejected, so control keys never enter the text.
        if (c < ' ' || inputMode == 1 && !Character.isDigit(c)) {
            return false;
        }
        // A full field still consumes the key, but the text stays as it is.
        if (maxLength > 0 && text.length() >= maxLength) {
            return true;
        }
        text = text.substring(0, caret) + c + text.substring(caret);
        caret++;
        hasText = true;
        edited();
        return true;
    }

    private void edited() {
        changed = true;
        requestRepaint();
        // The screen hears of the edit once the key or command that made it has been handled.
        if (Widget.display != null) {
            // callSerially defers run() to the display's event thread, after the current event
            // returns.
            Widget.display.callSerially(this);
        }
    }

    public void run() {
        ScreenCanvas root = getRoot();
        if (root != null && root.listener != null) {
            root.listener.invoke(root, -100);
        }
    }

    private void openEditor() {
        screen = getRoot();
        if (Widget.display == null || screen == null) {
            return;
        }
        // TextBox needs a positive maximum size, so a field without a limit gets 256. With no hint
        // the editor title is empty.
        editor = new TextBox(hint == null ? "" : hint, text, maxLength > 0 ? maxLength : 256, TextField.ANY);
        editor.addCommand(new Command(UiLabels.softKeyLabels[27], Command.OK, 1));
        editor.addCommand(new Command(UiLabels.softKeyLabels[3], Command.CANCEL, 2));
        editor.setCommandListener(this);
        Widget.display.setCurrent(editor);
    }

    public void commandAction(Command command, Displayable source) {
        // The edit is read before the editor is dropped. OK and cancel both return to the screen
        // saved in openEditor, and only OK keeps the edit.
        String edit = editor.getString();
        editor = null;
        Widget.display.setCurrent(screen);
        if (command.getCommandType() == Command.OK) {
            // The edited text passes through filterText, then setText applies the limit and puts
            // the caret at the end.
            setText(filterText(edit));
            edited();
        }
    }

    public void draw(Graphics g) {
        Font font = TextUtil.getFont(TextUtil.resources.plainFont);
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        TextUtil.drawBorder(g, hasFocus() ? TextUtil.resources.highlightColor : TextUtil.resources.disabledColor, 0, 0, width, height);
        // Centres the text line vertically in the field.
        int textY = (height - font.getHeight()) / 2;
        if (text.length() == 0 && hint != null) {
            g.setColor(TextUtil.resources.disabledColor);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawString(hint, 3, textY, 20);
            return;
        }
        // Text wider than the field scrolls left so the caret stays in view.
        int caretX = font.substringWidth(text, 0, caret);
        // The 6 px are the 3 px inset on each side. For example, a field 100 px wide with the
        // caret 120 px into the text shifts the text by 120 - 94 = 26 px.
        int shift = Math.max(0, caretX - (width - 6));
        g.setColor(enabled ? TextUtil.resources.textColor : TextUtil.resources.disabledColor);
        g.drawString(text, 3 - shift, textY, 20);
        if (hasFocus() && editable) {
            g.drawLine(3 - shift + caretX, textY, 3 - shift + caretX, textY + font.getHeight() - 1);
        }
    }
}
