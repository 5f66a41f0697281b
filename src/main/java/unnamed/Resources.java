package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Shared look-and-feel settings: fonts, colours, sizes and key codes. A subclass fills in the
 * values of one screen class in initDefaults(); fields it leaves alone keep the defaults here.
 */
public abstract class Resources {
    public Font[] fonts;
    public int labelOffsetY;
    public int softKeyOffsetY;
    public int menuOffsetY;
    public int listOffsetY;
    public int titleOffsetY;
    public int hintOffsetY;
    public int popupOffsetY;
    public boolean highRes;
    public int panelWidth;
    public int primaryColor;
    public int screenWidth;
    public int screenHeight;
    public int panelHeight;
    public int titleHeight;
    public int backgroundColor;
    public int focusColor;
    public int transparentColor;
    public int softKeyHeight;
    public int lineHeight;
    public int rowHeight;
    public int borderWidth;
    public int infoTop;
    public int infoLeft;
    public int infoHeight;
    public int scrollArrowX;
    public int scrollBarWidth;
    public int whiteColor;
    public int textColor;
    public int blueColor;
    public boolean animated;
    public int headerHeight;
    public int tabHeight;
    public int tabBarHeight;
    public int statusBarHeight;
    public int panelTop;
    public int contentTop;
    public int footerHeight;
    public int dialogX;
    public int dialogY;
    public int dialogPadding;
    public int dialogWidth;
    public int dialogMargin;
    public int dialogTextWidth;
    public int dialogMaxHeight;
    public int dialogLineSpacing;
    public int dialogBorder;
    public int popupTop;
    public int popupLeft;
    public int popupWidth;
    public int popupHeight;
    public int iconWidth;
    public int iconHeight;
    public int iconGap;
    public int iconOffset;
    public int focusTextColor;
    public int labelTextColor;
    public int disabledColor;
    public int iconBgColor;
    public int selectedTextColor;
    public int highlightColor;
    public int selectedBorderColor;
    public int listBackgroundColor;
    public int listAltBgColor;
    public int titleColor;
    public int titleBorderColor;
    public int inputTop;
    public int inputLeft;
    public int tabCount;
    public int tabSize;
    public int stepSize;
    public int stepSpacing;
    public int titleSpacing;
    public int softKeySpacing;
    public int hintSpacing;
    public int hintWidth;
    public int hintMargin;
    public int hintTop;
    public int hintPadding;
    public int hintHeight;
    public int hintLimit;
    public int hintIndent;
    public int[] columnWidths;
    public int lineSpacing;
    public int minWidth;
    public int minPadding;
    public int startIndex;
    public boolean editable;
    public String promptText;
    public boolean showHints;
    public int linkColor;
    public int linkHoverColor;
    public int linkBgColor;
    public int linkTextColor;
    public int linkBorderColor;

    // Key codes of a MIDP phone: soft keys -6 and -7, select -5, clear -8.
    public int softKeyLeft = -6;
    public int backKey = -7;
    public int selectKey = -5;
    public int clearKey = -8;
    public int altSelectKey;
    // Pop-up keys: keyCancel (the clear key) closes a pop-up; keyIndex (select) presses its focused
    // button, which is also what a pop-up's countdown does when it runs out.
    public int keyCancel = -8;
    public int keyIndex = -5;
    public int nonRepeatingKey;
    public int otherNonRepeatingKey;
    public int shortcutKey;
    public int selectAction;
    public boolean useAltSelect;
    public boolean rawKeyCodes;
    public boolean swapSoftKeys;
    public boolean touchEnabled;
    public boolean showHelpCommand;
    public boolean hideExitCommand;
    public boolean useBackgroundImage;
    public boolean simpleFrame;
    public boolean plainToolbar;

    // Font indexes into fonts: 2 is bold medium, 4 bold small, 6 plain small (0 and 1 are the
    // digit-image fonts, which draw no other text).
    public int titleFontSize = 2;
    public int boldFont = 4;
    public int plainFont = 6;
    public int valueFont = 6;
    public int defaultFontId = 6;
    public int textFont = 6;
    public int textStyle = 6;
    public int labelState = 6;
    public int footerStyle = 6;
    public int itemStyle = 6;
    public int labelX = 6;
    public int highlightStyle;
    public int treeItemFont;

    public int normalColor = -1;
    public int focusLabelTextColor;
    public int hintColor;
    public int frameColor;
    public int lineColor;
    public int overlayColor;
    public int listBorderColor;
    public int toolbarColor;
    public int toolbarTextColor;

    // The theme sets no input-row heights: the tall row holds a title line (15) over the field
    // (19) and a gap, so that a form of two rows and two fields (交叉路) fits one page of 136; the
    // inline row is this value less 28, one rowHeight.
    public int tallInputRowHeight = 36;
    public int inlineRowHeight = 60;
    public int labelY;
    public int labelTop;
    public int lineY;
    public int statusLineY;
    public int statusLineWidth;
    public int scrollUpArrowY;
    public int scrollDownArrowY;
    public int tableCellSize;
    public int labelLayout;
    public int dialogMinHeight;
    public int topInset;
    public int routeNumberWidth;
    public int routeColumnGap;
    public int routeIconRight;
    public String blankText;
    public String menuTitle;
    public String cancelCommand;

    public abstract void initDefaults();
}
