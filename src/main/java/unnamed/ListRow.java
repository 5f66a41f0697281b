/*
 * Builds and draws one row of a list screen, in the layout chosen by whichever setter is called
 * after construction: a title, a hint with an input field, detail lines, a route banner, a name
 * and value label, an option selector or a counter. Each setter sizes the row from
 * TextUtil.resources, places ScrollLabel children and sets mode. The draw, handlePress and
 * handleKey methods then branch on mode. Presses and select keys either open the OptionPopup of a
 * selector row, go to the input field, or fire the row's itemIndex as a command on the parent
 * ListBox. As a Task, the row can press its own select key when run, and on ticks it writes the
 * elapsed seconds into a label.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Modes set by the setters here are 2 title, 3 inline input, 4 details, 5 route banner, 6
 * formatted label, 7 selector and 9 listing. Mode 8 comes from onCounterUpdate. The draw,
 * handleKey and setLabel methods also have branches for modes 10 and 11.
 */
public final class ListRow extends ComponentContainer implements Task {
    /**
     * These font values are read once, when the class loads. They are passed to setState, and one
     * is also used as an index into TextUtil.resources.fonts. fontSmall is a fixed 8.
     */
    public static int fontPlain = TextUtil.resources.plainFont;
    public static int fontBold = TextUtil.resources.boldFont;
    public static int fontSmall = 8;
    public static int titleTextColor = TextUtil.resources.titleColor;
    public static int hintTextColor = TextUtil.resources.hintColor;
    public static int fontSelected = TextUtil.resources.valueFont;

    public InputField inputField;
    /**
     * Shared by every row and loaded on the first draw of a row in mode 8.
     */
    private static Image counterIcon;
    /**
     * Maps an Integer image id to its Image, for all rows. loadCachedImage stores only loads that
     * succeed, so a failed load is tried again on the next request.
     */
    private static Hashtable imageCache = new Hashtable();
    /**
     * In draw, stripLeft is tiled across the row and stripRight is drawn once near the right end.
     */
    private Image stripLeft;
    private Image stripRight;
    private Image stripFill;
    private Image arrowImage;
    /**
     * These are the left cap, the tiled fill and the right cap of the mode 5 banner. When any of
     * them is null, an unfocused row of the default kind is filled with the background colour
     * instead.
     */
    private Image edgeLeft;
    private Image edgeFill;
    private Image edgeRight;
    /**
     * Its height is the final height of a route row.
     */
    private Image separatorImage;
    /**
     * Holds 23 after the input mode switches to 1, 22 after a switch to 3, and -1 after a switch
     * to 4.
     */
    public int softKey;
    /**
     * This is the command index passed to ListBox.fireCommand. The default constructor gives -1,
     * which makes handlePress skip the command; handleKey still fires it.
     */
    public int itemIndex;
    public boolean hasSoftKey = false;
    /**
     * When set, together with hasSoftKey and an input field, a press or the select key toggles the
     * field's input mode instead of reaching the field. handleKey also bypasses the children's key
     * handling while it is set.
     */
    public boolean awaitingInput = false;
    /**
     * A locked row answers a press or the select key by invoking the root listener with 1008, and
     * fires no command.
     */
    public boolean locked;

    /**
     * When set, onStateChanged cancels it in TaskScheduler and puts labelText back into the label.
     */
    public Task listener;

    public int counter;
    public ScrollLabel counterItem = null;
    /**
     * The widest the answer label of a selector may be. A wider answer is clipped to this width
     * and scrolls.
     */
    private int answerMaxWidth;
    public ScrollLabel labelItem;
    public String labelText;
    /**
     * Left inset, in pixels, for most child labels.
     */
    private int margin = 6;
    /**
     * draw shows clockLabel on a focused row and clockSprite on an unfocused one, when both are
     * present.
     */
    private ScrollLabel clockLabel;
    private ScrollLabel clockSprite;
    public int mode;
    /**
     * Receives clockBase from handleKey in mode 10, and the seconds readout from onTick.
     */
    private ScrollLabel messageSink;
    private String clockBase;
    /**
     * The last whole second written, so onTick rewrites the text only when the second changes.
     */
    private int lastSecond;
    private String counterText; // toolbar's counter text
    private ScrollLabel titleItem;
    private ScrollLabel answerItem;
    /**
     * The one label currently clipped to a narrower width. onSizeChanged starts its scrolling and
     * onStateChanged stops it.
     */
    private ScrollLabel overflowItem;
    /**
     * The popup for a mode 7 row. Its focus index is always the option index plus one.
     */
    private OptionPopup selector;
    /**
     * When false, handleKey ignores the select key.
     */
    public boolean keysEnabled = true;


    /**
     * Gives key and index -1, so handlePress fires no command for this row.
     */
    public ListRow() {
        this(-1, -1);
    }

    /**
     * Stores only the key and the index, and clears the lock and the listener. Size and children
     * come later, from one of the setters.
     */
    public ListRow(int key, int index) {
        short[] icons = new short[] {
                (short) TextUtil.imageIds.firstIcon,
                (short) TextUtil.imageIds.secondIcon,
                (short) TextUtil.imageIds.thirdIcon,
                (short) TextUtil.imageIds.fourthIcon,
                (short) TextUtil.imageIds.fifthIcon
        };

        short[] arrows = new short[] {
                (short) TextUtil.imageIds.firstArrow,
                (short) TextUtil.imageIds.secondArrow,
                (short) TextUtil.imageIds.thirdArrow,
                (short) TextUtil.imageIds.fourthArrow,
                (short) TextUtil.imageIds.fifthArrow
        };

        overflowItem = null;
        locked = false;
        softKey = key;
        itemIndex = index;
        locked = false;
        listener = null;
    }

    /**
     * Builds a hint label and an input field with the given text. screenType 1 places them side by
     * side in a rowHeight row, and 2 stacks the field under the hint in a taller row. Any other
     * screenType leaves the positions and the height as they were. This method reads the row's
     * current width but does not set it.
     */
    public final void setupInput(String hint, String text, int inputType, int maxLength, boolean multilineEnabled, int menuItemsNumber, int screenType) {
        titleItem = new ScrollLabel(hint);
        titleItem.setState(fontPlain);
        titleItem.labelTextColor = hintTextColor;
        inputField = new InputField(text);

        // Text made only of spaces counts as empty, so hasText stays false for "   ".
        if (text != null && text.trim().length() > 0) {
            inputField.hasText = true;
        }

        inputField.multiline = multilineEnabled;
        inputField.setInputMode(inputType);
        inputField.menuItemCount = menuItemsNumber;
        inputField.setCaretPosition(0);
        // A maxLength of zero or less leaves the field's own limit in place.
        if (maxLength > 0) {
            inputField.setMaxLength(maxLength);
        }
        if (screenType == 1) {
            height = TextUtil.resources.rowHeight;
            inputField.height = inputField.getPreferredHeight();
            titleItem.x = margin;
            // The shift binds more loosely than the minus, so this is (height - label height) / 2,
            // rounded down. For example, a row of 30 and a label of 16 give y = 7.
            titleItem.y = height - titleItem.height >> 1;
            // The field starts just past the hint: margin - 5 + 6 is margin + 1. With margin 6 and
            // a hint 40 px wide, the field's x is 47.
            inputField.x = margin - 5 + 6 + TextUtil.getFont(titleItem.state).stringWidth(titleItem.text);
            inputField.y = height - inputField.height >> 1;
            // Leaves 16 px free at the right edge of the row.
            inputField.width = width - inputField.x - 16;
        }
        else if (screenType == 2) {
            height = TextUtil.resources.tallInputRowHeight;
            inputField.height = inputField.getPreferredHeight();
            titleItem.x = margin;
            titleItem.y = TextUtil.resources.labelTop;
            inputField.x = margin;
            inputField.y = titleItem.y + titleItem.height;
            // Four times the field's x comes off the width. With margin 6 on a 240 px row, the
            // field is 216 px wide.
            inputField.width = width - (inputField.x * 4);
        }
        addChild(titleItem);
        addChild(inputField);
    }

    /**
     * Loads the strip and edge images that draw uses for this row's background, then lays out the
     * title. Text holding an '@' is split into a plain title and a small suffix drawn right after
     * it.
     */
    public final void setTitle(String rowText) {
        stripLeft = ImageRegistry.loadImage(TextUtil.imageIds.stripImage);
        stripRight = ImageRegistry.loadImage(TextUtil.imageIds.stripEndImage);
        edgeLeft = ImageRegistry.loadImage(TextUtil.imageIds.edgeLeftImage);
        edgeFill = ImageRegistry.loadImage(TextUtil.imageIds.edgeFillImage);
        edgeRight = ImageRegistry.loadImage(TextUtil.imageIds.edgeRightImage);

        // Only the first '@' splits the text; any later '@' stays in the suffix.
        int first = rowText.indexOf('@');
        mode = 2;
        if (first < 0) {
            labelText = rowText;
            labelItem = new ScrollLabel(rowText);
            labelItem.setState(fontPlain);
            labelItem.labelTextColor = titleTextColor;
            width = TextUtil.resources.screenWidth;
            height = TextUtil.resources.rowHeight;
            labelItem.x = margin;
            labelItem.y = height - labelItem.height >> 1;
            addChild(labelItem);
        }
        else {
            width = TextUtil.resources.screenWidth;
            height = TextUtil.resources.rowHeight;
            String titleText = rowText.substring(0, first);
            String suffixText = rowText.substring(first + 1);
            labelText = new StringBuffer().append((titleText)).append((suffixText)).toString();
            // labelText ends up as the full rowText, '@' included. setLabelText later puts this
            // value back into the label.
            labelText = rowText;
            labelItem = new ScrollLabel(titleText);
            labelItem.setState(fontPlain);
            labelItem.labelTextColor = titleTextColor;
            labelItem.x = margin;
            labelItem.y = height - labelItem.height >> 1;
            // The title label is exactly as wide as its text, so the suffix starts right after it.
            // For "Inbox@3", "Inbox" starts at 6 and "3" at 6 plus the width of "Inbox".
            labelItem.width = TextUtil.resources.fonts[fontPlain].stringWidth(titleText);
            addChild(labelItem);
            ScrollLabel suffixItem;
            (suffixItem = new ScrollLabel(suffixText)).setState(fontSmall);
            // The suffix is drawn in colour 0, which is black.
            suffixItem.labelTextColor = 0;
            suffixItem.x = margin + labelItem.width;
            suffixItem.y = height - suffixItem.height >> 1;
            addChild(suffixItem);
        }
    }

    /**
     * Lays out a hint and an inline field on one line and sets mode 3. In draw, mode 3 rows always
     * take the focused path and get an underline.
     */
    public final void setItemWithInput(String hint, String text, int screenType) {
        ScrollLabel hintItem = new ScrollLabel(hint);
        hintItem.setState(fontPlain);
        hintItem.labelTextColor = hintTextColor;
        inputField = new InputField(text);
        width = TextUtil.resources.screenWidth;
        // The net height is inlineRowHeight - 28.
        height = TextUtil.resources.inlineRowHeight - 30;
        height += 2;
        inputField.height = inputField.getPreferredHeight();
        // The net x is margin - 2, which is 4 px.
        hintItem.x = margin - 6;
        hintItem.x += 4;
        hintItem.y = height - hintItem.height >> 1;
        // The offset uses the row's own font state, not the hint's, plus margin + 8. A hint 50 px
        // wide puts the field at 64, and the field then runs to 8 px from the right edge.
        inputField.x = margin + TextUtil.getFont(state).stringWidth(hint);
        inputField.x += 8;
        inputField.y = height - inputField.height >> 1;
        inputField.width = TextUtil.resources.screenWidth - inputField.x - 8;
        // screenType 3 maps to input mode 3, 5 to 4 and 6 to 6; any other value gives mode 1.
        if (screenType == 3) {
            inputField.setInputMode(3);
        }
        else if (screenType == 5) {
            inputField.setInputMode(4);
        }
        else if (screenType == 6) {
            inputField.setInputMode(6);
        }
        else {
            inputField.setInputMode(1);
        }
        inputField.inlineMode = true;
        addChild(hintItem);
        addChild(inputField);
        mode = 3;
    }

    /**
     * Builds a row that cannot be selected, with an optional blue title and up to two bold lines
     * under it. The title "Route:" with an upper line instead puts the two side by side on one
     * line and returns early.
     */
    public final void setDetails(String title, String upper, String lower) {
        selectable = false;
        ScrollLabel valueItem = null;
        ScrollLabel upperItem = null;
        ScrollLabel lowerItem = null;

        if (title != null) {
            if (title.length() != 0) {
                valueItem = new ScrollLabel(title);
                valueItem.setState(fontPlain);
                valueItem.labelTextColor = 0xff0000ff;
            }
        }

        // Unlike the title and the lower line, an empty upper string still gets a label; only null
        // skips it.
        if (upper != null) {
            upperItem = new ScrollLabel(upper);
            upperItem.setState(fontBold);
        }

        if (lower != null) {
            if (lower.length() != 0) {
                lowerItem = new ScrollLabel(lower);
                lowerItem.setState(fontBold);
            }
        }

        width = TextUtil.resources.screenWidth;
        if (valueItem != null) {
            valueItem.x = margin;
            valueItem.y = 1;
            addChild(valueItem);
        }

        if (title != null) {
            // Here valueItem is never null, because "Route:" is not empty. The row is exactly as
            // tall as the title, and the upper line is centred with +1 rounding: a title of 18 and
            // a line of 16 give y = 1.
            if (title.equals("Route:")) {
                if (upperItem != null) {
                    // margin is added on top of the title's own x, so the upper line starts at 12
                    // plus the title width.
                    upperItem.x = margin + valueItem.x + valueItem.width;
                    height = valueItem.height;
                    upperItem.y = (height - upperItem.height + 1) / 2;
                    addChild(upperItem);
                    mode = 4;
                    return;
                }
            }
        }

        // Each line overlaps the previous one by 2 px (3 - 2 here, -2 for the lower line).
        // Without a title label the first line starts at 1, where the title would.
        final int firstLineY = valueItem == null ? 1 : 3 + valueItem.y + valueItem.height - 2;
        if (upperItem != null) {
            upperItem.x = margin;
            upperItem.y = firstLineY;
            // Each line is clipped to the row width minus the left margin.
            upperItem.width = width - upperItem.x;
            upperItem.truncateToWidth();
            addChild(upperItem);
        }

        if (lowerItem != null) {
            lowerItem.x = margin;
            // Without an upper line the lower line takes its place.
            lowerItem.y = upperItem != null ? upperItem.y + upperItem.height - 2 : firstLineY;
            lowerItem.width = width - lowerItem.x;
            lowerItem.truncateToWidth();
            addChild(lowerItem);
        }

        // The row height ends 2 px below the last line placed: the lower line, the upper line or
        // the title.
        ScrollLabel lastItem = lowerItem != null ? lowerItem : upperItem != null ? upperItem : valueItem;
        // Example: a title 18 px tall at y 1 gives a first line at 3 + 1 + 18 - 2 = 20. An upper
        // line of 16 puts the lower line at 34, and a lower line of 16 makes the row 34 + 16 + 2 =
        // 52 px tall.
        height = lastItem == null ? 2 : lastItem.y + lastItem.height + 2;
        mode = 4;
    }

    /**
     * Loads the banner images used as this row's focused background and stacks an optional title
     * and two lines inside the banner's height, in mode 5. When all three texts are present the
     * two lines use the bold font; otherwise they use fontSelected.
     */
    public final void setRoute(String title, String upper, String lower) {
        // The banner's three parts are the edges and the fill that draw tiles under a focused row.
        edgeLeft = ImageRegistry.loadImage(TextUtil.imageIds.bannerLeftImage);
        // edgeFill and separatorImage hold the same image.
        edgeFill = separatorImage = ImageRegistry.loadImage(TextUtil.imageIds.bannerImage);
        edgeRight = ImageRegistry.loadImage(TextUtil.imageIds.bannerRightImage);
        mode = 5;
        int layoutHeight = separatorImage.getHeight();
        ScrollLabel titleLine = null;
        Widget upperLine;
        ScrollLabel lowerLine = null;
        int lineFont = ListRow.fontSelected;
        upperLine = null;
        if (title != null) {
            if (title.length() != 0) {
                titleLine = new ScrollLabel(title);
                titleLine.setState(fontPlain);
                // with all three lines present the lower ones use the bold font
                if (upper != null && upper.length() > 0 && lower != null && lower.length() > 0) {
                    lineFont = fontBold;
                }
            }
        }

        if (upper != null) {
            if (upper.length() != 0) {
                // The upper line is built with its font and the screen width passed to the
                // constructor. Unlike the other two lines, it is not truncated here.
                upperLine = new ScrollLabel(upper, lineFont, TextUtil.resources.screenWidth);
            }
        }

        if (lower != null) {
            if (lower.length() != 0) {
                lowerLine = new ScrollLabel(lower);
                lowerLine.setState(lineFont);
            }
        }

        width = TextUtil.resources.screenWidth;
        // Sets the first line's y so that three lines in the row's font sit centred in the banner,
        // then adds 4. For a 70 px banner and a 16 px font, this is (70 - 48) >> 1 = 11, plus 4,
        // giving 15.
        height = layoutHeight - 3 * TextUtil.getFont(state).getHeight() >> 1;
        height += 4;

        if (titleLine != null) {
            titleLine.x = margin;
            titleLine.y = height;
            titleLine.width = width - 2 * margin;
            titleLine.truncateToWidth();
            // Each line is followed by a 2 px gap, and the running height is the next line's y.
            height += titleLine.height;
            height += 2;
            addChild(titleLine);
        }

        if (upperLine != null) {
            upperLine.x = margin;
            upperLine.y = height;
            height += upperLine.height;
            height += 2;
            addChild(upperLine);
        }

        if (lowerLine != null) {
            lowerLine.x = margin;
            lowerLine.y = height;
            lowerLine.width = width - 2 * margin;
            lowerLine.truncateToWidth();
            height += lowerLine.height;
            height += 2;
            addChild(lowerLine);
        }
        // Whatever the stacked total was, the row takes the banner's height, so it matches the
        // banner drawn in draw.
        height = separatorImage.getHeight();
    }

    /**
     * Stacks an optional plain title and two bold lines, each clipped to the width minus both
     * margins. There is 2 px at the top, 2 px after the title, no gap between the bold lines, and
     * 2 px at the bottom. Three lines of 16 px sit at y 2, 20 and 36, making the row 54 px tall.
     * This method does not set mode.
     */
    public final void layoutDetails(String title, String upper, String lower) {
        ScrollLabel upperItem = null;
        ScrollLabel middleItem = null;
        ScrollLabel lowerItem = null;

        if (title != null) {
            if (title.length() != 0) {
                upperItem = new ScrollLabel(title);
                upperItem.setState(fontPlain);
            }
        }

        if (upper != null) {
            if (upper.length() != 0) {
                middleItem = new ScrollLabel(upper);
                middleItem.setState(fontBold);
            }
        }

        if (lower != null) {
            if (lower.length() != 0) {
                lowerItem = new ScrollLabel(lower);
                lowerItem.setState(fontBold);
            }
        }

        width = TextUtil.resources.screenWidth;

        height = 0;
        height += 2;

        if (upperItem != null) {
            upperItem.x = margin;
            upperItem.y = height;
            upperItem.width = width - 2 * margin;
            upperItem.truncateToWidth();
            height += upperItem.height;
            height += 2;
            addChild(upperItem);
        }

        if (middleItem != null) {
            middleItem.x = margin;
            middleItem.y = height;
            middleItem.width = width - 2 * margin;
            middleItem.truncateToWidth();
            height += middleItem.height;
            addChild(middleItem);
        }

        if (lowerItem != null) {
            lowerItem.x = margin;
            lowerItem.y = height;
            lowerItem.width = width - 2 * margin;
            lowerItem.truncateToWidth();
            height += lowerItem.height;
            addChild(lowerItem);
        }

        height += 2;
    }

    /**
     * Lays out the detail lines, then joins the answers into a single bold label below them, and
     * sets mode 9. When unfocused, mode 9 draws as a white box with a double blue border.
     */
    public final void setListing(String title, String hint, String hint1, Vector answers) {
        layoutDetails(title, hint, hint1);
        ImageRegistry.loadImage(TextUtil.imageIds.bannerLeftImage);
        // Of the three banner images loaded here, only the middle one is kept, in separatorImage.
        separatorImage = ImageRegistry.loadImage(TextUtil.imageIds.bannerImage);
        ImageRegistry.loadImage(TextUtil.imageIds.bannerRightImage);
        if (answers != null) {
            if (answers.size() > 0) {
                // This takes back the 2 px bottom gap that layoutDetails added, so the answers sit
                // right under the last line. The gap is added again after them.
                height -= 2;
                String answerConcat = "";
                // Null and empty answers are skipped, and each kept answer is followed by a space,
                // so ["A", "", "B"] becomes "A B ".
                for (int i = 0; i < answers.size(); ++i) {
                    String answerText;
                    if ((answerText = (String) answers.elementAt(i)) != null) {
                        if (answerText.length() != 0) {
                            answerConcat = new StringBuffer().append((answerConcat)).append(answerText).append(" ").toString();
                        }
                    }
                }

                ScrollLabel answersItem;
                (answersItem = new ScrollLabel(answerConcat)).x = margin;
                answersItem.y = height;
                answersItem.setState(fontBold);
                int textWidth = width - 2 * margin;
                // A wider label is clipped to the width minus both margins and recorded as the
                // overflow label, so it can scroll.
                if (answersItem.width > textWidth) {
                    overflowItem = answersItem;
                    answersItem.width = textWidth;
                }
                addChild(answersItem);
                height += answersItem.height;
            }
        }
        // With no answers, this adds to the gap layoutDetails already left, so the bottom gap is 4
        // px.
        height += 2;
        mode = 9;
    }

    /**
     * Builds a question label on the left, the current answer inside answerMaxWidth on the right,
     * and an OptionPopup holding the options, in mode 7.
     */
    public final void setSelector(String question, String[] options, int defaultAns) {
        mode = 7;
        String defaultStr = "";
        // A default outside the range, such as -1, leaves the answer text empty. The popup focus
        // then becomes defaultAns + 1, which is 0 for -1.
        if (defaultAns >= 0 && defaultAns < options.length) {
            defaultStr = options[defaultAns];
        }

        width = TextUtil.resources.screenWidth;
        height = TextUtil.resources.rowHeight;
        answerMaxWidth = width;

        if (question != null) {
            if (question.length() != 0) {
                titleItem = new ScrollLabel(question);
                titleItem.setState(fontPlain);
                titleItem.x = margin;
                titleItem.y = height - titleItem.height >> 1;
                answerMaxWidth -= titleItem.width;
                answerMaxWidth -= 6;
                addChild(titleItem);
            }
        }

        // Example: a 240 px row with an 80 px question gives 240 - 80 - 6 - 12 = 142, so the
        // answer starts at x 240 - 6 - 142 = 92.
        answerMaxWidth -= margin * 2;
        answerItem = new ScrollLabel(defaultStr);
        answerItem.setState(fontSelected);
        answerItem.x = width - margin - answerMaxWidth;
        answerItem.y = height - answerItem.height >> 1;
        if (answerItem.width > answerMaxWidth) {
            overflowItem = answerItem;
            answerItem.width = answerMaxWidth;
        }

        addChild(answerItem);

        selector = new OptionPopup(question, this);
        selector.setOptions(options);
        selector.setFocusIndex(defaultAns + 1);
        // The popup takes the root that exists at the time of this call.
        selector.canvas = getRoot();
    }

    /**
     * Lays out a title and a value on one line, with the value right-aligned. A value that wraps
     * at the width minus both margins moves to its own line under the title. In mode 11 the row
     * cannot be selected, takes the title's height, and is not recentred vertically.
     */
    public final void setLabel(String title, String value) {
        ScrollLabel titleItem = null;
        ScrollLabel valueItem = null;
        width = TextUtil.resources.screenWidth;
        height = TextUtil.resources.rowHeight;
        int rowWidth = width;

        if (title != null) {
            if (title.length() != 0) {
                titleItem = new ScrollLabel(title);
                titleItem.setState(fontPlain);
                titleItem.x = margin;
                // rowWidth is what remains after the title and a 6 px gap.
                rowWidth -= titleItem.width;
                rowWidth -= 6;
                if (mode != 11) {
                    titleItem.y = height - titleItem.height >> 1;
                }
                else {
                    titleItem.setSelectable(false);
                    height = titleItem.height;
                    selectable = false;
                }

                addChild(titleItem);
            }
        }

        if (value != null) {
            if (value.length() != 0) {
                int valueWidth = rowWidth - margin;
                valueItem = new ScrollLabel(value, width - (margin << 1));
                valueItem.setState(fontSelected);
                // Example: a 240 px row with an 80 px title gives rowWidth 154, so the value is
                // 148 px wide and starts at x 92.
                valueItem.x = width - valueWidth;
                valueItem.width = valueWidth;
                if (valueItem.wrapped) {
                    // wrapped values go on their own line below the title
                    height = valueItem.height + (titleItem == null ? 0 : titleItem.height);
                    valueItem.x = margin;
                    valueItem.width = width - (margin << 1);
                    valueItem.y = titleItem == null ? 0 : titleItem.height;
                }

                // Outside mode 11 the value is centred vertically in the row, which also replaces
                // the y set for a wrapped value.
                if (mode != 11) {
                    valueItem.y = height - valueItem.height >> 1;
                }
                else {
                    valueItem.setSelectable(false);
                    // not interactive
                    selectable = false;
                }

                addChild(valueItem);
            }
        }
    }

    /**
     * Splits "name%value" into a plain name and a value in fontSelected, placed after keyWidth
     * pixels kept free on the left, and sets mode 6. A value that does not fit is clipped and
     * recorded as the overflow label. In draw, a focused mode 6 row is filled with the highlight
     * colour.
     */
    public final void setFormattedLabel(String nameValueText, int keyWidth) {
        stripLeft = loadCachedImage(TextUtil.imageIds.stripImage);
        edgeLeft = loadCachedImage(TextUtil.imageIds.edgeLeftImage);
        edgeFill = loadCachedImage(TextUtil.imageIds.edgeFillImage);
        edgeRight = loadCachedImage(TextUtil.imageIds.edgeRightImage);

        ScrollLabel nameItem = null;
        ScrollLabel valueItem;

        width = TextUtil.resources.screenWidth;
        height = TextUtil.resources.rowHeight;
        int nameWidth = width - keyWidth;
        labelText = nameValueText;
        int delimIdx;
        // Text without '%' becomes a single value, right-aligned within width - keyWidth - 2 *
        // margin.
        if ((delimIdx = nameValueText.indexOf('%')) == -1) {
            if (nameValueText != null) {
                if (nameValueText.length() != 0) {
                    int valueWidth = nameWidth;
                    valueWidth -= margin << 1;
                    valueItem = new ScrollLabel(nameValueText);
                    valueItem.setState(fontSelected);
                    valueItem.x = width - margin - valueWidth;
                    valueItem.y = height - valueItem.height >> 1;
                    if (valueItem.width > valueWidth) {
                        overflowItem = valueItem;
                        valueItem.width = valueWidth;
                    }

                    addChild(valueItem);
                }
            }
        }
        else {
            String nameText = nameValueText.substring(0, delimIdx);
            nameItem = new ScrollLabel(nameText);

            nameItem.setState(fontPlain);
            // The name starts 3 px past the reserved key width.
            nameItem.x = keyWidth + 3;
            nameItem.y = height - nameItem.height >> 1;
            nameItem.width = TextUtil.getFont(fontPlain).stringWidth(nameText);
            addChild(nameItem);
            // Example: on a 240 px row with keyWidth 20 and a 50 px name at x 23, this leaves 220
            // - 73 = 147, so the value may be up to 135 px wide.
            nameWidth -= nameItem.width + nameItem.x;
            int valueMaxWidth = nameWidth - (margin << 1);

            // A '%' at the very end of the text produces no value label.
            if (delimIdx < nameValueText.length() - 1) {
                String valueText = nameValueText.substring(delimIdx + 1);
                // Drops one leading ',', '%' or '@' after the delimiter, so "Size%,12" shows "12".
                if (valueText.charAt(0) == ',' || valueText.charAt(0) == '%' || valueText.charAt(0) == '@') {
                    valueText = valueText.substring(1);
                }

                valueItem = new ScrollLabel(valueText);
                valueItem.setState(fontSelected);
                valueItem.x = nameItem.x + 2 + nameItem.width + margin;
                valueItem.y = height - valueItem.height >> 1;
                if (valueItem.width > valueMaxWidth) {
                    overflowItem = valueItem;
                    valueItem.width = valueMaxWidth;
                }

                addChild(valueItem);
            }
        }

        mode = 6;
    }

    /**
     * For a multiline field this prefers the current text of the field's choice list, and
     * otherwise uses getText. Returns null when the row has no field.
     */
    public final String getInputText() {
        String inputText = null;
        if (inputField != null) {
            if (inputField.multiline) {
                TextListView textList;
                if ((textList = inputField.choice) != null) {
                    inputText = textList.currentText;
                }
            }
            if (inputText == null) {
                inputText = inputField.getText();
            }
        }
        return inputText;
    }

    /**
     * Works like getInputText, but falls back to the field's getValue.
     */
    public final String getInputValue() {
        String inputText = null;
        if (inputField != null) {
            if (inputField.multiline) {
                TextListView textList;
                if ((textList = inputField.choice) != null) {
                    inputText = textList.currentText;
                }
            }
            if (inputText == null) {
                inputText = inputField.getValue();
            }
        }
        return inputText;
    }

    public final void setInputText(String input) {
        // A null input is ignored and leaves the field's text unchanged.
        if (input == null) {
            return;
        }
        if (inputField != null) {
            inputField.setText(input);
        }
    }

    /**
     * Paints the background for the mode and the focus, draws the counter badge in mode 8, draws
     * the children through super.draw, then adds underlines and outlines. A hidden row draws
     * nothing, and a mode 11 row draws only its children.
     */
    public final void draw(Graphics g) {
        if (!super.visible) {
            return;
        }

        if (mode == 11) {
            super.draw(g);
            return;
        }

        // Mode 3 rows skip this unfocused branch and always get the focused-style painting below.
        if (!hasFocus() && mode != 3) {
            if (mode == 4) {
                // component background = white
                g.setColor(0xffffff);
                g.fillRect(0, 0, width, height);
            }
            else if (mode == 5) {
                // nothing to draw
            }
            else if (mode == 9) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, width, height);
                g.setColor(0x76b4f0);
                g.drawRect(1, 1, width - 2, height - 2);
                g.drawRect(2, 2, width - 4, height - 4);
            }
            else if (mode != 6) {
                if (mode == 10) {
                    // One tile more than fits whole covers the leftover: a 240 px row with 32 px
                    // tiles draws 8 tiles, covering 256 px.
                    int stripes = width / stripLeft.getWidth() + 1;
                    for (int i = 0; i < stripes; ++i) {
                        g.drawImage(stripLeft, i * stripLeft.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                    }
                }
                else {
                    // plain background when the edge images are missing
                    if ((edgeLeft == null || edgeFill == null || edgeRight == null) && TextUtil.resources.backgroundColor != -1) {
                        g.setColor(TextUtil.resources.backgroundColor);
                        g.fillRect(0, 0, width, height);
                    }
                    // An unfocused row hides clockLabel and shows clockSprite; the focused path
                    // below does the reverse.
                    if (clockLabel != null && clockSprite != null) {
                        clockLabel.visible = false;
                        clockSprite.visible = true;
                    }
                }
            }
        }
        else if (mode == 4) {
            int stripeCount = width / stripFill.getWidth() + 1;
            for (int i = 0; i < stripeCount; i++) {
                g.drawImage(stripFill, i * stripFill.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            }
            g.drawImage(arrowImage, width, 0, Graphics.TOP | Graphics.RIGHT);

            g.setColor(0xffffff);
            g.fillRect(0, 0, width, height);
        }
        else if (mode == 6) {
            g.setColor(TextUtil.resources.highlightColor);
            g.fillRect(0, 0, width, height);
        }
        else if (mode == 5) {
            g.drawImage(edgeLeft, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Fill tiles cover the space between the two caps, plus one tile for the remainder.
            // The right cap is placed so it ends 1 px past the row's width.
            int tiles = (width - edgeLeft.getWidth() - edgeRight.getWidth()) / edgeFill.getWidth() + 1;
            for (int i = 0; i < tiles; i++)
                g.drawImage(edgeFill, edgeLeft.getWidth() + i * edgeFill.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(edgeRight, width - edgeRight.getWidth() + 1, 0, Graphics.TOP | Graphics.LEFT);
        }
        else {
            // Rows that have both strip images draw a toolbar. With plainToolbar set, it is a flat
            // colour with a '>' drawn in fonts[2], 25 px from the right.
            if (stripLeft != null && stripRight != null) {
                // toolbar with img
                if (TextUtil.resources.plainToolbar) {
                    g.setColor(TextUtil.resources.toolbarColor);
                    g.fillRect(0, 0, width, height);
                    g.setColor(TextUtil.resources.toolbarTextColor);
                    g.setFont(TextUtil.resources.fonts[2]);
                    g.drawChar('>', width - 25, 2, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    int stripeCount = width / stripLeft.getWidth() + 1;
                    for (int i = 0; i < stripeCount; i++) {
                        g.drawImage(stripLeft, i * stripLeft.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                    }
                    g.drawImage(stripRight, width - stripRight.getWidth() - 5, 0, Graphics.TOP | Graphics.LEFT);
                }
            }
            else if (mode == 3) {
                // text field
                if (TextUtil.resources.backgroundColor != -1) {
                    g.setColor(TextUtil.resources.backgroundColor);
                }
            }
            else {
                // plain highlight background
                g.setColor(TextUtil.resources.highlightColor);
                g.fillRect(0, 0, width, height);
            }
            if (clockLabel != null && clockSprite != null) {
                clockLabel.visible = true;
                clockSprite.visible = false;
            }
        }

        // The counter badge draws the icon at x 3, centred vertically plus 1 px, with the number
        // centred over it in fonts[6]. When the icon cannot be loaded, the number is centred at x
        // 5.
        if (mode == 8) {
            if (counterIcon == null) {
                counterIcon = ImageRegistry.loadImage(TextUtil.imageIds.counterImage);
            }
            if (counterIcon != null) {
                g.drawImage(counterIcon, 3, ((height - counterIcon.getHeight()) >> 1) + 1, Graphics.TOP | Graphics.LEFT);
            }
            g.setFont(TextUtil.resources.fonts[6]);
            g.setColor(0);
            if (counterIcon != null) {
                g.drawString("" + counter, 3 + (counterIcon.getWidth() >> 1), ((height - TextUtil.resources.fonts[6].getHeight()) >> 1) + 1, Graphics.TOP | Graphics.HCENTER);
            }

            else {
                g.drawString("" + counter, 5, ((height - TextUtil.resources.fonts[6].getHeight()) >> 1) + 1, Graphics.TOP | Graphics.HCENTER);
            }
        }
        // Children are drawn over the background and under the lines drawn after this.
        super.draw(g);
        if (mode == 3) {
            // underline for the text field
            g.setColor(0);
            g.drawLine(0, height - 1, width, height - 1);
        }

        if (mode == 5) {
            // highlighted toolbar outline
            g.setColor(0);
            g.drawRect(0, 0, width, height - 1);
        }

        // A focused row gets black lines along its top and bottom edges, except in mode 4.
        if (hasFocus()) {
            g.setColor(0);
            if (mode != 4) {
                g.drawLine(0, 0, width, 0);
                g.drawLine(0, height - 1, width, height - 1);
            }
        }
    }

    /**
     * First focuses this row in its parent. Then, in order: a selector opens its popup; a locked
     * row notifies the root; the command for itemIndex fires; the press goes to the input field;
     * or a row awaiting input toggles its input mode.
     */
    public final boolean handlePress(int x, int y) {
        parent.focusChild(this);
        if (mode == 7) {
            if (selector != null) {
                getRoot().optionPopup = selector;
                String[] options = selector.options;
                int currentIdx = 0;
                // Puts the popup's focus on the option that matches the answer shown, or on the
                // first option when none matches.
                for (int i = 0; i < options.length; i++) {
                    if (answerItem.text.equals(options[i])) {
                        currentIdx = i;
                        break;
                    }
                }
                selector.setFocusIndex(currentIdx + 1);
                selector.show();
                return true;
            }
        }
        if (locked) {
            getRoot().listener.invoke(getRoot(), 1008);
            return true;
        }

        // This row must be a child of a ListBox here, or the cast throws.
        ListBox menu = (ListBox) parent;
        if (itemIndex != -1) {
            menu.fireCommand(itemIndex);
        }

        if (inputField != null && !(hasSoftKey && awaitingInput)) {
            // When an input field exists, the press goes to it in field coordinates, and its
            // result is returned as is. A row awaiting input toggles the input mode below, as a
            // FIRE on it does.
            return inputField.handlePress(x - inputField.x, y - inputField.y);
        }

        // Switches the field from mode 3 to 1 with softKey 23, and from any other mode to 3 with
        // softKey 22. Clearing awaitingInput sends later presses to the field.
        if (hasSoftKey && inputField != null && awaitingInput) {
            if (inputField.inputMode == 3) {
                softKey = 23;
                inputField.setInputMode(1);
            }
            else {
                softKey = 22;
                inputField.setInputMode(3);
            }
            awaitingInput = false;
            menu.select(this);
            return true;
        }

        // Also returns false when the row has no input field, even after the command above has
        // fired.
        return false;
    }

    /**
     * Children get the key first through super.handleKey, unless the row is awaiting input. A key
     * a child handles is answered by a repaint and true. The code below handles only unhandled
     * keys.
     */
    public final boolean handleKey(int keyCode) {
        int digitRow;
        if (awaitingInput || !super.handleKey(keyCode)) {
            // In mode 10 every key is consumed. Select invokes the canvas listener with 4, and any
            // other key stops the TaskScheduler and resets messageSink to clockBase.
            if (mode == 10) {
                if (canvas != null && keyCode == TextUtil.resources.selectKey) {
                    canvas.listener.invoke(canvas, 4);
                }
                else {
                    TaskScheduler.getInstance().stop();
                    messageSink.setText(clockBase, true);
                    requestRepaint();
                }
                return true;
            }
            // number keys 1..9 pick the matching row
            boolean numberKey = (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9);
            // In mode 8, KEY_NUM1 picks row 0, KEY_NUM2 row 1, and so on. KEY_NUM0 gives -1 and is
            // ignored, and a digit past the last child falls through.
            if (mode == 8 && numberKey && (digitRow = keyCode - Canvas.KEY_NUM0 - 1) >= 0) {
                if (digitRow < parent.children.size()) {
                    parent.setFocusIndex(digitRow);
                    parent.handleKey(TextUtil.resources.selectKey);
                    return true;
                }
            }

            // Select acts like a press, except that it fires itemIndex even when that is -1, never
            // forwards anything to the input field, and always returns true.
            if (keysEnabled && keyCode == TextUtil.resources.selectKey) {
                if (mode == 7) {
                    if (selector != null) {
                        getRoot().optionPopup = selector;
                        String[] options = selector.options;
                        int currentIdx = 0;
                        for (int i = 0; i < options.length; i++) {
                            if (answerItem.text.equals(options[i])) {
                                currentIdx = i;
                                break;
                            }
                        }
                        selector.setFocusIndex(currentIdx + 1);
                        selector.show();
                        return true;
                    }
                }
                if (locked) {
                    getRoot().listener.invoke(getRoot(), 1008);
                    return true;
                }
                ListBox menu;
                (menu = (ListBox) parent).fireCommand(itemIndex);

                // toggles the text field's input mode
                if (hasSoftKey && inputField != null && awaitingInput) {
                    if (inputField.inputMode == 3) {
                        softKey = 23;
                        inputField.setInputMode(1);
                    }
                    else {
                        softKey = 22;
                        inputField.setInputMode(3);
                    }
                    awaitingInput = false;
                    menu.select(this);
                }
                return true;
            }
            // step back through the options
            if (toGameAction(keyCode) == 2 && !numberKey) {
                if (mode == 7) {
                    if (selector != null) {
                        answerItem.setText(selector.previousOption(), false);
                        // After the answer changes, it is clipped again. One that is too wide is
                        // clipped and starts scrolling if it was not already scrolling; one that
                        // fits stops scrolling and stops being the overflow label.
                        if (answerItem.width > answerMaxWidth) {
                            answerItem.width = answerMaxWidth;
                            if (overflowItem == null) {
                                overflowItem = answerItem;
                                overflowItem.startScrolling();
                            }
                        }
                        else if (overflowItem != null) {
                            overflowItem.stopScrolling();
                            overflowItem = null;
                        }
                        requestRepaint();
                        return true;
                    }
                }
            }
            // step forward through the options
            if (toGameAction(keyCode) == 5) {
                if (!numberKey) {
                    if (mode == 7) {
                        if (selector != null) {
                            answerItem.setText(selector.nextOption(), false);
                            if (answerItem.width > answerMaxWidth) {
                                answerItem.width = answerMaxWidth;
                                if (overflowItem == null) {
                                    overflowItem = answerItem;
                                    overflowItem.startScrolling();
                                }
                            }
                            else if (overflowItem != null) {
                                overflowItem.stopScrolling();
                                overflowItem = null;
                            }
                            requestRepaint();
                            return true;
                        }
                    }
                }
            }
            // Keys not handled above return false, leaving them to the caller.
            return false;
        }
        requestRepaint();
        return true;
    }

    public final boolean isInteractive() {
        return super.selectable;
    }

    /**
     * Starts scrolling any clipped label, asks the parent ListBox to select this row, and makes
     * labelItem selectable, all before the base handling. onStateChanged undoes the scrolling and
     * the selectable flag.
     */
    public final void onSizeChanged() {
        if (overflowItem != null) {
            overflowItem.startScrolling();
        }
        ((ListBox) parent).select(this);
        if (labelItem != null) {
            labelItem.selectable = true;
        }
        super.onSizeChanged();
    }

    /**
     * Invokes the root listener with -109, stops scrolling, passes the change to the input field,
     * cancels the listener task and restores labelText, and makes labelItem unselectable, all
     * before the base handling.
     */
    public final void onStateChanged() {
        ScreenCanvas root;
        if ((root = getRoot()) != null && root.listener != null) {
            root.listener.invoke(root, -109);
        }
        if (overflowItem != null) {
            overflowItem.stopScrolling();
        }
        if (inputField != null) {
            inputField.onStateChanged();
        }
        if (listener != null) {
            TaskScheduler.getInstance().cancel(listener);
            setLabelText(labelText);
        }
        if (labelItem != null) {
            labelItem.selectable = false;
        }
        super.onStateChanged();
    }

    /**
     * Sets the row's selectable and enabled flags together, and passes the enabled flag to the
     * input field and the title.
     */
    public final void setInteractive(boolean active) {
        selectable = enabled = active;
        if (inputField != null) {
            inputField.enabled = active;
        }
        if (titleItem != null) {
            titleItem.enabled = active;
        }
    }

    /**
     * The parameter hides the mode field. A request for the field's current mode returns at once.
     * Modes 1, 3 and 4 set softKey to 23, 22 and -1. Any other value changes nothing but still
     * reselects the row.
     */
    public final void setInputMode(int mode) {
        if (inputField != null) {
            if (inputField.inputMode == mode) {
                return;
            }
            if (mode == 1) {
                softKey = 23;
                inputField.setInputMode(1);
            }
            else if (mode == 3) {
                softKey = 22;
                inputField.setInputMode(3);
            }
            else if (mode == 4) {
                softKey = -1;
                inputField.setInputMode(4);
            }
            ((ListBox) parent).select(this);
        }
    }

    public final void setInputEnabled(boolean enabled) {
        if (inputField != null) {
            inputField.setEditable(enabled);
        }
    }

    public final void setHint(String hint) {
        if (inputField != null) {
            inputField.setHint(hint);
        }
    }

    public final boolean hasInputChanged() {
        if (inputField != null) {
            return inputField.changed;
        }
        return false;
    }

    /**
     * The check compares references, so equal text held in a different String object still resets
     * the label. The label colour returns to titleTextColor, and labelItem must already exist.
     */
    public final void setLabelText(String label) {
        if (labelItem.text != label) {
            labelItem.setText(label, false);
            labelItem.labelTextColor = titleTextColor;
            requestRepaint();
        }
    }

    /**
     * The text comes from an int, so it is never empty; -5 becomes "-5". An existing counter label
     * is reused and only its text changes before it is positioned again.
     */
    public final void setCounter(int counter) {
        counterText = new StringBuffer().append("").append(counter).toString();
        width = TextUtil.resources.screenWidth;
        height = TextUtil.resources.rowHeight;

        if (counterText != null && counterText.length() != 0) {
            if (counterItem == null) {
                counterItem = new ScrollLabel(counterText);
            }
            else {
                counterItem.setText(counterText, false);
            }
            counterItem.setState(fontPlain);
            counterItem.x = margin;
            counterItem.y = (height - counterItem.height) >> 1;
            addChild(counterItem);
        }
    }

    public final void setInputLocked(boolean locked) {
        if (inputField != null) {
            inputField.locked = locked;
        }
    }

    /**
     * Only for mode 7. Shows the popup's selected option and clips it again, as the left and right
     * keys do.
     */
    public final void refreshAnswer() {
        if (mode != 7) {
            return;
        }
        if (selector != null) {
            answerItem.setText(selector.getSelectedOption(), false);
            if (answerItem.width > answerMaxWidth) {
                answerItem.width = answerMaxWidth;
                if (overflowItem == null) {
                    overflowItem = answerItem;
                    overflowItem.startScrolling();
                }
            }
            else if (overflowItem != null) {
                overflowItem.stopScrolling();
                overflowItem = null;
            }
            requestRepaint();
        }
    }

    public final int getSelectedIndex() {
        if (mode != 7) {
            return -1;
        }

        if (selector != null) {
            // The popup focus is offset by one, so focus 0 reports -1.
            return selector.focusIndex - 1;
        }

        return -1;
    }

    /**
     * Always stores the counter. A mode 2 row on a dirty MenuScreen switches once to mode 8, after
     * which the mode check stops further switches.
     */
    public final void onCounterUpdate(int num) {
        counter = num;
        if (mode != 2) {
            return;
        }
        ScreenCanvas root;
        if ((root = getRoot()) instanceof MenuScreen) {
            if (((MenuScreen) root).dirty) {
                mode = 8;
                // leading spaces leave room for the counter icon
                labelText = new StringBuffer().append("     ").append(labelItem.text).toString();
                labelItem.setText(labelText, false);
            }
        }
    }

    /**
     * Looks in the shared cache before asking ImageRegistry, and returns null when neither has the
     * image.
     */
    private static Image loadCachedImage(int imgId) {
        Image image;
        if ((image = (Image) imageCache.get(new Integer(imgId))) == null) {
            if ((image = ImageRegistry.loadImage(imgId)) != null) {
                imageCache.put(new Integer(imgId), image);
            }
        }
        return image;
    }

    /**
     * When run as a task, presses the row's own select key, but only while its canvas is shown.
     */
    public final void execute() throws Exception {
        if (canvas != null) {
            if (canvas.isShown()) {
                handleKey(TextUtil.resources.selectKey);
            }
        }
    }

    public final void onTick(long millis) throws Exception {
        if (canvas == null || !canvas.isShown()) {
            // The scheduler stops when the canvas is gone or hidden, but this call still goes on
            // to update the text.
            TaskScheduler.getInstance().stop();
        }

        int currentSecond;
        // Example: 12345 ms gives second 12, and messageSink shows clockBase followed by "  <12>".
        if ((currentSecond = (int) millis / 1000) != lastSecond) {
            lastSecond = currentSecond;
            messageSink.setText(new StringBuffer().append((clockBase)).append("  <").append(lastSecond).append(">").toString(), true);
            requestRepaint();
        }
    }
}
