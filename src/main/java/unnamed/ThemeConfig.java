/*
 * Fills the inherited resource fields with fixed values for a 240 by 320 screen: ten fonts,
 * vertical text offsets, colours, and the pixel sizes and positions of panels, tabs, dialogs,
 * popups, icons, hints and input areas. Some fields are assigned twice and the later value wins,
 * and others are computed from fields set earlier, so the order of the statements matters.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Resource configuration for high-resolution (240x320) screens.
 */
public final class ThemeConfig extends Resources {
      public final void initDefaults() {
              // Font.getFont takes MIDP constants: face 64 is proportional; style 0 plain, 1 bold,
              // 2 italic, 4 underlined; size 16 large, 0 medium, 8 small. Entries 0 to 5 are thus
              // bold large, medium and small in pairs.
              fonts = new Font[10];
              fonts[0] = Font.getFont(64, 1, 16);
              fonts[1] = Font.getFont(64, 1, 16);
              fonts[2] = Font.getFont(64, 1, 0);
              fonts[3] = Font.getFont(64, 1, 0);
              fonts[4] = Font.getFont(64, 1, 8);
              fonts[5] = Font.getFont(64, 1, 8);
              fonts[6] = Font.getFont(64, 0, 8);
              fonts[7] = Font.getFont(64, 0, 8);
              fonts[8] = Font.getFont(64, 2, 8);
              fonts[9] = Font.getFont(64, 4, 8);

              // Spacing and layout
              labelOffsetY = -10;
              softKeyOffsetY = -8;
              menuOffsetY = -5;
              listOffsetY = -5;
              titleOffsetY = -6;
              hintOffsetY = -7;
              popupOffsetY = -11;

              // Device info
              highRes = true;

              panelWidth = 90;
              primaryColor = 0x359a;
              screenWidth = 240;
              screenHeight = 320;
              panelHeight = 266;
              // Overwrites the -10 assigned to labelOffsetY above, so 42 is the value kept.
              labelOffsetY = 42;
              titleHeight = 24;

              // Colors and styling
              backgroundColor = 0xecf4ff;
              focusColor = 0xFFFFFFFF;
              // ComponentContainer compares its background against transparentColor and skips the
              // fill when they match; as an int, 0xFFFFFFFF is -1, so it cannot equal any 24-bit
              // RGB colour such as 0xecf4ff.
              transparentColor = 0xFFFFFFFF;
              softKeyHeight = 40;
              lineHeight = 26;
              rowHeight = 32;
              borderWidth = 5;
              infoTop = 187;
              infoLeft = 107;
              infoHeight = 27;
              scrollArrowX = 176;
              scrollBarWidth = 2;
              whiteColor = 0xffffff;
              textColor = 0x000000;
              blueColor = 0x0000FF;
              animated = true;
              headerHeight = 63;
              tabHeight = 42;
              tabBarHeight = 25;
              // statusBarHeight is not assigned in this method, so panelTop copies whatever that
              // field holds at this point.
              panelTop = statusBarHeight;
              // 42 + 25 gives 67.
              contentTop = tabHeight + tabBarHeight;
              footerHeight = 63;
              dialogX = 0;
              dialogY = 0;
              dialogPadding = 4;
              dialogWidth = 220;
              dialogMargin = 5;
              dialogTextWidth = 215;
              dialogMaxHeight = 250;
              dialogLineSpacing = 6;
              dialogBorder = 5;
              popupTop = 149;
              popupLeft = 5;
              popupWidth = 205;
              popupHeight = 100;
              iconWidth = 26;
              iconHeight = 26;
              iconGap = 3;
              iconOffset = 0;
              focusTextColor = 0x1940a2;
              disabledColor = 0x808080;
              iconBgColor = 0xFFFFFFFF;
              selectedTextColor = 0xffffff;
              highlightColor = 0x1940a2;
              selectedBorderColor = 0x1940a2;
              listBackgroundColor = 0xFFFFFFFF;
              listAltBgColor = 0xFFFFFFFF;
              titleColor = 0x1940a2;
              titleBorderColor = 0x1940a2;
              // 266 - 59 gives 207.
              inputTop = panelHeight - 59;
              inputLeft = 55;
              // With inputLeft 55 and inputTop 207 this is {65, 209, 185, 25}.
              short[] inputRect = {(short) (inputLeft + 10), (short) (inputTop + 2), (short) (screenWidth - inputLeft), 25};
              short[] blankRect = {0, 0, 0, 0};
              // Evaluates to {65, 238, 165, 34}.
              short[] hintRect = {(short) (inputLeft + 10), (short) (inputTop + 31), (short) (screenWidth - inputLeft - 20), 34};
              // Evaluates to {169, 245, 68, 20}.
              short[] buttonRect = {169, (short) (inputTop + 38), 68, 20};
              short[] spareRect = {0, 0, 0, 0};

              // Tab and spacing
              tabCount = 3;
              tabSize = 4;
              stepSize = 6;
              stepSpacing = 6;
              titleSpacing = 5;
              softKeySpacing = 5;
              hintSpacing = 5;
              hintWidth = 64;
              hintMargin = 10;
              hintTop = 55;
              hintPadding = 6;
              hintHeight = 27;
              hintLimit = 175;
              hintIndent = 56;
              columnWidths = new int[] { 60, 40, 140 };
              lineSpacing = 36;
              minWidth = 28;
              minPadding = 6;

              int[] progressSteps = new int[] { 60, 120, 30, 30 };

              ItemStyle.textColor = StyleDefaults.textColor;
              ItemStyle.backColor = StyleDefaults.backColor;

              startIndex = 0;

              editable = true;
              promptText = "\u8bf7\u8f93\u5165";
              showHints = true;

              // Replaces the 176 set earlier; 185 is the value kept.
              scrollArrowX = 185;

              // Theme customizations
              linkColor = 0x315cba;
              linkHoverColor = 0x315cba;
              linkBgColor = 0xf8f8f8;
              linkTextColor = 0xffffff;
              linkBorderColor = 0x315cba;

              // highRes was already set true above; AppController.start calls this method first
              // and may then set it false, or set labelOffsetY back to -10, depending on the
              // platform version property.
              highRes = true;
      }
}
