package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


/**
 * A text or image label; text that is wider than the label can scroll back and forth on its own
 * thread.
 */
public final class ScrollLabel extends Widget implements Runnable {
   private byte contentType = 0;
   public Image image;
   public static final int defaultFont;
   public String text;
   public int backgroundColor;
   public int labelTextColor;
   private int textColor;
   public int focusFillColor;
   public int focusLabelTextColor;
   public boolean wrapped;
   private boolean multiLine;
   private Vector lines;
   private int lineSpacing;
   private int scrollIntervalMs;
   private boolean scrolling;
   private int scrollOffset;
   private int scrollDirection;
   private int textWidth;
   private int textHeight;
   public int alignment;
   private int fontSize;
   private Thread scrollThread;
   private Object scrollLock;

   public ScrollLabel(String text) {
      this.backgroundColor = -1;
      this.labelTextColor = TextUtil.resources.labelTextColor;
      this.textColor = TextUtil.resources.textColor;
      this.focusFillColor = TextUtil.resources.disabledColor;
      this.focusLabelTextColor = TextUtil.resources.focusLabelTextColor;
      this.wrapped = false;
      this.multiLine = false;
      this.lines = null;
      this.lineSpacing = TextUtil.resources.lineSpacing;
      this.scrollIntervalMs = 200;
      this.scrolling = false;
      this.scrollOffset = 0;
      this.scrollDirection = -1;
      this.alignment = 0;
      this.scrollThread = null;
      this.scrollLock = new Object();
      this.selectable = false;
      this.fontSize = defaultFont;
      this.setText(text, false);
   }

   public ScrollLabel(String text, int width) {
      this.backgroundColor = -1;
      this.labelTextColor = TextUtil.resources.labelTextColor;
      this.textColor = TextUtil.resources.textColor;
      this.focusFillColor = TextUtil.resources.disabledColor;
      this.focusLabelTextColor = TextUtil.resources.focusLabelTextColor;
      this.wrapped = false;
      this.multiLine = false;
      this.lines = null;
      this.lineSpacing = TextUtil.resources.lineSpacing;
      this.scrollIntervalMs = 200;
      this.scrolling = false;
      this.scrollOffset = 0;
      this.scrollDirection = -1;
      this.alignment = 0;
      this.scrollThread = null;
      this.scrollLock = new Object();
      this.selectable = false;
      this.fontSize = defaultFont;
      this.multiLine = true;
      this.width = width;
      this.setText(text, false);
   }

   public ScrollLabel(String text, int fontSize, int width) {
      this.backgroundColor = -1;
      this.labelTextColor = TextUtil.resources.labelTextColor;
      this.textColor = TextUtil.resources.textColor;
      this.focusFillColor = TextUtil.resources.disabledColor;
      this.focusLabelTextColor = TextUtil.resources.focusLabelTextColor;
      this.wrapped = false;
      this.multiLine = false;
      this.lines = null;
      this.lineSpacing = TextUtil.resources.lineSpacing;
      this.scrollIntervalMs = 200;
      this.scrolling = false;
      this.scrollOffset = 0;
      this.scrollDirection = -1;
      this.alignment = 0;
      this.scrollThread = null;
      this.scrollLock = new Object();
      this.selectable = false;
      this.fontSize = fontSize;
      this.multiLine = true;
      this.width = width;
      this.setText(text, false);
   }

   public ScrollLabel(String text, boolean selectable) {
      this.backgroundColor = -1;
      this.labelTextColor = TextUtil.resources.labelTextColor;
      this.textColor = TextUtil.resources.textColor;
      this.focusFillColor = TextUtil.resources.disabledColor;
      this.focusLabelTextColor = TextUtil.resources.focusLabelTextColor;
      this.wrapped = false;
      this.multiLine = false;
      this.lines = null;
      this.lineSpacing = TextUtil.resources.lineSpacing;
      this.scrollIntervalMs = 200;
      this.scrolling = false;
      this.scrollOffset = 0;
      this.scrollDirection = -1;
      this.alignment = 0;
      this.scrollThread = null;
      this.scrollLock = new Object();
      this.selectable = selectable;
      this.fontSize = defaultFont;
      this.setText(text, false);
   }

   /**
    * Image labels use contentType 1, so draw paints only the image and never the text.
    */
   public ScrollLabel(Image image) {
      this.backgroundColor = -1;
      this.labelTextColor = TextUtil.resources.labelTextColor;
      this.textColor = TextUtil.resources.textColor;
      this.focusFillColor = TextUtil.resources.disabledColor;
      this.focusLabelTextColor = TextUtil.resources.focusLabelTextColor;
      this.wrapped = false;
      this.multiLine = false;
      this.lines = null;
      this.lineSpacing = TextUtil.resources.lineSpacing;
      this.scrollIntervalMs = 200;
      this.scrolling = false;
      this.scrollOffset = 0;
      this.scrollDirection = -1;
      this.alignment = 0;
      this.scrollThread = null;
      this.scrollLock = new Object();
      this.contentType = 1;
      this.setImage(image);
   }

   public final void setImage(Image image) {
      this.applyImage(image, true);
   }

   private void applyImage(Image image, boolean resize) {
      this.image = image;
      this.selectable = false;
      if(image != null && resize) {
         this.setHeight(image.getHeight());
         this.width = image.getWidth();
      }

   }

   public final void setSelectable(boolean selectable) {
      this.selectable = selectable;
   }

   /**
    * States inside the font table also select the font size and relayout; the state is passed on
    * to the widget either way.
    */
   public final void setState(int state) {
      if(state >= 0 && state < TextUtil.resources.fonts.length) {
         this.fontSize = state;
         this.updateLayout();
      }

      super.setState(state);
   }

   public final void setText(String text, boolean deferLayout) {
      this.scrollOffset = 0;
      this.scrollDirection = -1;
      this.text = text;
      if(!deferLayout) {
         this.updateLayout();
      }

   }

   public final void updateLayout() {
      if(this.multiLine) {
         this.lines = TextUtil.wrapText(this.text, this.fontSize, this.width);
         int lineCount;
         if((lineCount = this.lines.size()) > 1) {
            // Height is the sum of the line heights plus the gaps between lines: 3 lines of 12 px
            // with spacing 2 give 40.
            this.setHeight(TextUtil.getFont(this.fontSize).getHeight() * lineCount + this.lineSpacing * (this.lines.size() - 1));
            this.wrapped = true;
         } else {
            this.setHeight(TextUtil.getFont(this.fontSize).getHeight());
            this.wrapped = false;
         }
      } else {
         // A single-line label sizes itself to its text; a wrapped label keeps its fixed width.
         this.width = TextUtil.getFont(this.fontSize).stringWidth(this.text);
         this.setHeight(TextUtil.getFont(this.fontSize).getHeight());
      }

   }

   public final void draw(Graphics graphics) {
      int x;
      int y;
      if(this.contentType == 1 && this.image != null) {
         if(this.alignment == 2) {
            if(this.backgroundColor != -1) {
               graphics.setColor(this.backgroundColor);
               graphics.fillRect(0, 0, this.width, this.height);
            }

            x = this.width >> 1;
            y = this.height >> 1;
            graphics.drawImage(this.image, x, y, 3);
         } else {
            graphics.drawImage(this.image, 0, 0, 20);
         }
      }

      if(this.contentType == 0 && this.text != null) {
         graphics.setFont(TextUtil.getFont(this.fontSize));
         // A focused label takes the focus colour pair for its background and text.
         if(this.hasFocus()) {
            if(this.focusFillColor != -1) {
               graphics.setColor(this.focusFillColor);
               graphics.fillRect(0, 0, this.width, this.height);
            }

            graphics.setColor(this.focusLabelTextColor);
         } else {
            if(this.backgroundColor != -1) {
               graphics.setColor(this.backgroundColor);
               graphics.fillRect(0, 0, this.width, this.height);
            }

            graphics.setColor(this.enabled?this.labelTextColor:this.textColor);
         }

         if(!this.wrapped) {
            if(this.scrolling) {
               graphics.drawString(this.text, this.scrollOffset, (this.height - TextUtil.getFont(this.fontSize).getHeight()) / 2, 20);
            } else if(this.fontSize != 0 && this.fontSize != 1) {
               if(this.alignment == 0) {
                  graphics.drawString(this.text, 0, 0, 20);
               } else if(this.alignment == 1) {
                  graphics.drawString(this.text, this.width - 1, 0, 24);
               } else if(this.alignment == 2) {
                  x = (this.width - TextUtil.getFont(this.fontSize).stringWidth(this.text)) / 2;
                  y = (this.height - TextUtil.getFont(this.fontSize).getHeight()) / 2;
                  graphics.drawString(this.text, x, y, 20);
               } else if(this.alignment == 3) {
                  x = 0;
                  y = (this.height - TextUtil.getFont(this.fontSize).getHeight()) / 2;
                  graphics.drawString(this.text, x, y, 20);
               }
            } else {
               // the two smallest font sizes are drawn by TextUtil itself
               this.textHeight = TextUtil.getFontHeight(this.fontSize);
               char[] chars = this.text.toCharArray();
               this.textWidth = TextUtil.measureWidth(chars, this.fontSize);
               if(this.alignment == 0) {
                  TextUtil.drawText(graphics, this.text, 0, 0, this.fontSize, false);
               } else if(this.alignment == 1) {
                  TextUtil.drawText(graphics, this.text, this.width - this.textWidth - 1, 0, this.fontSize, false);
               } else if(this.alignment == 2) {
                  x = (this.width - this.textWidth) / 2;
                  y = (this.height - this.textHeight) / 2;
                  TextUtil.drawText(graphics, this.text, x, y, this.fontSize, false);
               } else if(this.alignment == 3) {
                  x = 0;
                  y = (this.height - this.textHeight) / 2;
                  TextUtil.drawText(graphics, this.text, x, y, this.fontSize, false);
               }
            }
         } else {
            int lineHeight = TextUtil.getFont(this.fontSize).getHeight();
            // Vertically centres the block of lines; the shift by one halves the leftover space.
            int top = this.height - lineHeight * this.lines.size() - this.lineSpacing * (this.lines.size() - 1) >> 1;

            for(int lineIndex = 0; lineIndex < this.lines.size(); ++lineIndex) {
               String line = (String)this.lines.elementAt(lineIndex);
               int lineWidth;
               if(this.alignment == 2) {
                  lineWidth = TextUtil.getFont(this.fontSize).stringWidth(line);
                  int left = 0;
                  // A line wider than the label is drawn from 0 rather than from a negative x.
                  if((this.width - lineWidth) / 2 > 0) {
                     left = (this.width - lineWidth) / 2;
                  }

                  graphics.drawString(line, left, top + lineHeight * lineIndex + this.lineSpacing * lineIndex, 20);
               } else {
                  lineWidth = 0;
                  graphics.drawString(line, lineWidth, lineHeight * lineIndex + this.lineSpacing * lineIndex, 20);
               }
            }
         }
      }

   }

   /**
    * Scrolling starts only for unwrapped text at least as wide as the label, and only one thread
    * is ever started.
    */
   public final synchronized void startScrolling() {
      if(this.wrapped) {
         return;
      } else if(TextUtil.getFont(this.fontSize).stringWidth(this.text) < this.width) {
         return;
      } else if(this.scrolling) {
         return;
      } else {
         this.scrolling = true;
         this.scrollThread = new Thread(this);
         this.scrollThread.start();
      }
   }

   public final synchronized void stopScrolling() {
      if(!this.scrolling) {
         return;
      } else {
         this.scrolling = false;
         if(this.scrollThread != null) {
            // The notify wakes the thread out of its wait, so it sees scrolling false and exits at
            // once.
            synchronized(this.scrollLock) {
               this.scrollLock.notify();
            }

            this.scrollOffset = 0;
         }

      }
   }

   // moves the text back and forth, pausing at either end
   public final void run() {
      this.scrollOffset = 0;
      this.scrollDirection = -1;

      try {
         while(true) {
            if(this.scrolling) {
               synchronized(this.scrollLock) {
                  this.scrollLock.wait(this.scrollIntervalMs);
               }

               if(!this.scrolling) {
                  return;
               }

               ScreenCanvas root;
               // While the root display is suspended the offset is frozen, but the loop keeps
               // polling.
               if((root = this.getRoot()) == null || !root.paused) {
                  // The offset runs from 0 down to -(textWidth - width); at either end the
                  // direction flips after a pause four intervals long.
                  if(this.scrollOffset <= -(TextUtil.getFont(this.fontSize).stringWidth(this.text) - this.width)) {
                     this.scrollDirection = 1;
                     synchronized(this.scrollLock) {
                        this.scrollLock.wait(4 * this.scrollIntervalMs);
                     }
                  } else if(this.scrollOffset > 0) {
                     this.scrollDirection = -1;
                     synchronized(this.scrollLock) {
                        this.scrollLock.wait(4 * this.scrollIntervalMs);
                     }
                  }

                  // Moves 2 px per tick; at 200 ms that is 10 px a second.
                  this.scrollOffset += this.scrollDirection * 2;
                  if(!this.scrolling) {
                     continue;
                  }

                  if(this.parent == null || !this.visible) {
                     this.requestRepaint();
                     continue;
                  }

                  this.parent.requestRepaint();
                  continue;
               }
               continue;
            }

            return;
         }
      } catch (Throwable e) {
         Logger.ErrorLog.log(e);
      }
   }

   public final void truncateToWidth() {
      char[] chars = this.text.toCharArray();
      int fullWidth = TextUtil.measureWidth(chars, this.fontSize);
      if(this.width == 0) {
         this.text = "";
      } else {
         if(fullWidth > this.width) {
            chars = null;

            // Shortens the text until the text plus "..." fits; length 0 leaves just "...", which
            // is kept even if it is still too wide.
            for(int length = this.text.length(); length >= 0; --length) {
               String candidate = this.text.substring(0, length) + "...";
               if(TextUtil.measureWidth((chars = candidate.toCharArray()), this.fontSize) <= this.width) {
                  this.text = candidate;
                  break;
               }
            }
         }

      }
   }

   static {
      defaultFont = TextUtil.resources.defaultFontId;
   }
}
