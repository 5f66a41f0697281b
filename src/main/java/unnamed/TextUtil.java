/*
 * Static helpers for measuring, wrapping and drawing text, and for building soft-key Commands.
 * Font indices 0 and 1 are not system fonts: their text is drawn from digit, dot and unit images
 * in ImageRegistry. Other indices select resources.fonts. The static fields resources, imageIds
 * and mirrored are shared state and must be set before any method uses them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextUtil {
    public static boolean mirrored;
    public static ObjectStore theme;
    public static Resources resources;
    public static ResourceIds imageIds;

    /**
     * The width of one CJK glyph in a small proportional system font, plus 2. wrapTextWithFont
     * keeps this much slack below maxWidth.
     */
    public static int cjkCharWidth = Font.getFont(64, 0, 8).charWidth('我') + 2;

    public static Font getFont(int index) {
        return resources.fonts[index];
    }

    /**
     * For image fonts, widths are added in order, and a missing image adds 0. The first character
     * that is not a digit, dot or space is read as a unit and ends the scan. For "12.5km", the
     * widths of 1, 2, '.', 5 and the km image are added, and 'm' is never reached.
     */
    public static int measureWidth(char[] chars, int fontIndex) {
        // fonts 0 and 1 are drawn from digit and unit images instead of a system font
        if (fontIndex == 0 || fontIndex == 1) {
            boolean large = (fontIndex == 0);
            if (chars == null || chars.length == 0) {
                return 0;
            }
            int totalWidth = 0;
            int i = 0;
            while (i < chars.length) {
                if (Character.isDigit(chars[i])) {
                    Image digit = ImageRegistry.getIndexedImage(chars[i] - 48, large);
                    if (digit != null) {
                        totalWidth += digit.getWidth();
                    }
                } else if (chars[i] == '.') {
                    Image dot = ImageRegistry.loadImage(large ? imageIds.dotLarge : imageIds.dotSmall);
                    if (dot != null) {
                        totalWidth += dot.getWidth();
                    }
                } else if (chars[i] != ' ') {
                    char lower = Character.toLowerCase(chars[i]);
                    Image unit = null;
                    if (large) {
                        if (lower == 'm') {
                            // 'm' followed by 'i' measures the mile image; any other 'm' measures
                            // the meter image.
                            int unitId = (i < chars.length - 1 && Character.toLowerCase(chars[i + 1]) == 'i')
                                    ? imageIds.mileLarge : imageIds.meterLarge;
                            unit = ImageRegistry.loadImage(unitId);
                        } else if (lower == 'k') {
                            unit = ImageRegistry.loadImage(imageIds.kmLarge);
                        } else if (lower == 'f') {
                            unit = ImageRegistry.loadImage(imageIds.feetLarge);
                        }
                    } else if (lower == 'm') {
                        int unitId = (i < chars.length - 1 && Character.toLowerCase(chars[i + 1]) == 'i')
                                ? imageIds.mileSmall : imageIds.meterSmall;
                        unit = ImageRegistry.loadImage(unitId);
                    } else if (lower == 'k') {
                        unit = ImageRegistry.loadImage(imageIds.kmSmall);
                    } else if (lower == 'f') {
                        unit = ImageRegistry.loadImage(imageIds.feetSmall);
                    }
                    if (unit != null) {
                        totalWidth += unit.getWidth();
                    }
                    break;
                }
                i++;
            }
            return totalWidth;
        } else {
            return resources.fonts[fontIndex].charsWidth(chars, 0, chars.length);
        }
    }

    /**
     * Anchor 20 (TOP|LEFT) starts text at x, so the horizontal-centring branch below is not taken
     * from here.
     */
    public static void drawText(Graphics g, String text, int x, int y, int fontId, boolean centered) {
        drawTextWithAnchor(g, text, x, y, fontId, centered, 20);
    }

    /**
     * For system fonts the centered flag only switches the text colour to white; position comes
     * from anchor alone.
     */
    private static void drawTextWithAnchor(Graphics g, String text, int x, int y, int fontId, boolean centered, int anchor) {
        char[] chars = text.toCharArray();
        if (fontId == 0 || fontId == 1) {
            boolean large = (fontId == 0);
            int drawX = x;
            // The HCENTER bit of the anchor moves the start left by half the measured image width.
            if ((anchor & 1) != 0) {
                drawX = x - measureWidth(chars, fontId) / 2;
            }
            for (int i = 0; i < chars.length; i++) {
                if (Character.isDigit(chars[i])) {
                    Image digit = ImageRegistry.getIndexedImage(chars[i] - 48, large);
                    if (digit != null) {
                        g.drawImage(digit, drawX, y, 20);
                        drawX += digit.getWidth();
                    }
                } else if (chars[i] == '.') {
                    Image dot = ImageRegistry.loadImage(large ? imageIds.dotLarge : imageIds.dotSmall);
                    if (dot != null) {
                        g.drawImage(dot, drawX, y, 20);
                        drawX += dot.getWidth();
                    }
                } else if (chars[i] != ' ') {
                    char lower = Character.toLowerCase(chars[i]);
                    Image unit = null;
                    if (large) {
                        if (lower == 'm') {
                            // When drawing, 'm' picks the mile image whenever any character
                            // follows it, and the meter image only when it is last.
                            int unitId = (i < chars.length - 1) ? imageIds.mileLarge : imageIds.meterLarge;
                            unit = ImageRegistry.loadImage(unitId);
                        } else if (lower == 'k') {
                            unit = ImageRegistry.loadImage(imageIds.kmLarge);
                        } else if (lower == 'f') {
                            unit = ImageRegistry.loadImage(imageIds.feetLarge);
                        }
                    } else if (lower == 'm') {
                        int unitId = (i < chars.length - 1) ? imageIds.mileSmall : imageIds.meterSmall;
                        unit = ImageRegistry.loadImage(unitId);
                    } else if (lower == 'k') {
                        unit = ImageRegistry.loadImage(imageIds.kmSmall);
                    } else if (lower == 'f') {
                        unit = ImageRegistry.loadImage(imageIds.feetSmall);
                    }
                    if (unit != null) {
                        g.drawImage(unit, drawX, y, 20);
                        drawX += unit.getWidth();
                    }
                    // Drawing stops after the first unit image, the same way measureWidth stops.
                    break;
                }
            }
        } else {
            g.setFont(resources.fonts[fontId]);
            // The colour is saved so the white used for centred text does not carry over to later
            // drawing.
            int savedColor = g.getColor();
            if (centered) {
                g.setColor(16777215);
            }
            g.drawString(text, x, y, anchor);
            g.setColor(savedColor);
        }
    }

    private static int measureCharsWidth(char[] chars, Font f) {
        return f.charsWidth(chars, 0, chars.length);
    }

    /**
     * Font 0 has a fixed 20-pixel height because its text is image-drawn; font 1 reads
     * resources.fonts[1].
     */
    public static int getFontHeight(int fontId) {
        if (fontId == 0) {
            return 20;
        }
        return resources.fonts[fontId].getHeight();
    }

    /**
     * An out-of-range font index returns an empty Vector instead of throwing.
     */
    public static Vector wrapText(String text, int fontId, int maxWidth) {
        if (fontId >= 0 && fontId < resources.fonts.length) {
            return wrapTextWithFont(text, resources.fonts[fontId], maxWidth);
        }
        return new Vector();
    }

    /**
     * Each line grows one character at a time until it hits a newline, the end, or width >=
     * maxWidth - cjkCharWidth. When that cuts a word (the next character is no space, newline or
     * end), it falls back to the last space inside the segment, if that space is past the first
     * character, so words are not split. Lines are trimmed, a newline that ended a line is
     * consumed, and at least one character is taken per pass so the loop always ends.
     */
    private static Vector wrapTextWithFont(String text, Font f, int maxWidth) {
        Vector lines = new Vector();
        if (text == null) {
            return lines;
        }
        int start = 0;
        while (start < text.length()) {
            int len = 1;
            while (len < text.length() - start
                    && text.charAt(start + len) != '\n'
                    && measureCharsWidth(text.substring(start, start + len).toCharArray(), f) < maxWidth - cjkCharWidth) {
                len++;
            }
            String segment = text.substring(start, start + len);
            // Example: if the segment of "ab cd" stops at "ab c", the next char 'd' cuts a word.
            // The last space is at 2, so the line is "ab", and the next pass yields "cd".
            if (segment.charAt(len - 1) != ' '
                    && start + len != text.length()
                    && text.charAt(start + len) != ' '
                    && text.charAt(start + len) != '\n') {
                int lastSpace = segment.lastIndexOf(' ');
                // A space at index 0 is skipped, since cutting there would give len 0 and the loop
                // would make no progress.
                if (lastSpace > 0) {
                    len = lastSpace;
                }
            }
            lines.addElement(text.substring(start, start + len).trim());
            if (start + len < text.length() && text.charAt(start + len) == '\n') {
                len++;
            }
            start += len;
        }
        return lines;
    }

    public static void drawBorder(Graphics g, int color, int x, int y, int w, int h) {
        g.setColor(color);
        // Width and height are reduced by one because drawRect covers w+1 by h+1 pixels, so the
        // outline fits inside w×h.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * key indexes UiLabels.softKeyLabels for the label; -1 gives null, which callers use for no
     * left command.
     */
    public static Command createLeftCommand(int key) {
        Command cmd = null;
        if (key != -1) {
            // Priority 0 when mirrored, otherwise 1; the command type is CANCEL.
            int priority = mirrored ? 0 : 1;
            cmd = new Command(UiLabels.softKeyLabels[key], Command.CANCEL, priority);
        }
        return cmd;
    }

    public static Command createRightCommand(int key) {
        Command cmd = null;
        if (key != -1) {
            // When resources.hideExitCommand is set, key 45 gets no right command even though it
            // is a valid key.
            if (resources.hideExitCommand && key == 45) {
                return null;
            }
            // Priority 2 when mirrored, otherwise 1; the command type is OK.
            int priority = mirrored ? 2 : 1;
            cmd = new Command(UiLabels.softKeyLabels[key], Command.OK, priority);
        }
        return cmd;
    }

    public static Command createActionCommand() {
        return new Command(UiLabels.softKeyLabels[37], Command.OK, 0);
    }
}
