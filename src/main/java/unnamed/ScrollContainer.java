/*
 * A vertically scrolling list. Children are stacked downward from y=2, and scrollOffset is pulled
 * back so that the content's end is not left above the view's bottom. draw paints the background,
 * the children, up and down arrow images when more content lies above or below, and a border. A
 * SliderBar is created on the first draw and added to the parent given to the constructor, so that
 * parent's width must already be set. The bar stays hidden, but its thumb is updated on every
 * draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollContainer extends ComponentContainer
{
  private SliderBar scrollBar;
  private int viewHeight;
  
  private int contentHeight;
  private ComponentContainer scrollBarOwner;
  public long targetId;
  public String targetName;
  
  public static final int listFillColor = TextUtil.resources.listBackgroundColor;
  public static final int borderColor = TextUtil.resources.listBorderColor;
  private Image upArrow;
  private Image downArrow;
  
  public ScrollContainer(ComponentContainer parent, CategoryMenuScreen menu)
  {
    this.scrollBarOwner = parent;
  }
  
  /**
   * Sums the heights of the existing children from the top margin of 2 and places the new focus
   * area at x=4 below them. It does not set the other children's y; relayout does.
   */
  public final void layoutChildren(FocusArea focus)
  {
    this.contentHeight = 2;
    
    int i = 0;
    for (int count = getChildCount(); i < count; i++)
    {
      Widget widget = getChild(i);
      this.contentHeight += widget.height;
    }
    addChild(focus);
    focus.x = 4;
    focus.y = this.contentHeight;
  }
  
  public final void relayout()
  {
    clampScroll();
    
    this.contentHeight = 2;
    
    int i = 0;
    int count = getChildCount();
    
    while (i < count)
    {
      Widget widget;
      (widget = getChild(i)).y = this.contentHeight;
      this.contentHeight += widget.height;
      i++;
    }
    // count is reused here to hold the current scroll offset.
    count = this.scrollOffset;
    
    // If the content is taller than the view but scrolled past its end, the offset is pulled back
    // so the bottoms align. For example, height 100, content 150 and offset 80 give 80-(100-70) =
    // 50.
    if ((this.contentHeight > this.height) && (this.contentHeight - count < this.height)) {
      this.scrollOffset = (count - (this.height - (this.contentHeight - count)));
    }
    requestRepaint();
  }
  
  public final void draw(Graphics graphics)
  {
    // A color of -1 skips the fill, and the border check below works the same way.
    if (listFillColor != -1L)
    {
      graphics.setColor(listFillColor);
      graphics.fillRect(0, 0, this.width, this.height);
    }
    
    updateScrollBar();
    super.draw(graphics);
    
    if (this.scrollOffset > 0)
    {
      if (upArrow == null) {
        this.upArrow = 
          ImageRegistry.loadImage(TextUtil.imageIds.scrollUpArrow);
      }
      
      // Anchor 20 is Graphics.TOP | Graphics.LEFT. Each arrow image is loaded on first need and
      // then kept.
      graphics.drawImage(this.upArrow, TextUtil.resources.scrollArrowX, TextUtil.resources.scrollUpArrowY, 20);
    }
    

    // The down arrow shows while the offset has not reached the last full view, which is
    // contentHeight minus height.
    if (this.scrollOffset < this.contentHeight - this.height)
    {
      if (downArrow == null) {
        this.downArrow = 
          ImageRegistry.loadImage(TextUtil.imageIds.scrollDownArrow);
      }
      graphics.drawImage(this.downArrow, TextUtil.resources.scrollArrowX, TextUtil.resources.scrollDownArrowY, 20);
    }
    



    if (borderColor != -1L)
    {
      graphics.setColor(borderColor);
      graphics.drawRect(0, 0, this.width - 1, this.height - 1);
    }
  }
  
  private void updateScrollBar()
  {
    if (this.scrollBar == null)
    {
      this.scrollBar = new SliderBar(this, 10, 10);
      this.scrollBar.setVisible(false);
      this.viewHeight = this.height;
      this.scrollBar.setBounds(this.scrollBarOwner.width - 10, this.y, 10, this.viewHeight);
      this.scrollBarOwner.addChild(this.scrollBar);
    }
    // The offset is clamped to 0..contentHeight-height before the thumb is sized. For example,
    // viewHeight 100, trackWidth 10, content 200, height 100 and offset 50 give thumbPos 80*50/200
    // = 20 and thumbLength 80*100/200 = 40.
    int offset = this.scrollOffset;
    if (offset < 0) {
      offset = 0;
    } else if (offset > this.contentHeight - this.height) {
      offset = this.contentHeight - this.height;
    }
    
    this.scrollBar.thumbPos = (
      (this.viewHeight - 2 * this.scrollBar.trackWidth) * offset / this.contentHeight);
    this.scrollBar.thumbLength = (
      (this.viewHeight - 2 * this.scrollBar.trackWidth) * this.height / this.contentHeight);
  }
  
  /**
   * Scrolls so that the span from offset to offset+amount is visible, with a 2-pixel margin, and
   * returns whether it scrolled. For example, with height 100 and scrollOffset 0, an item at 90 of
   * height 20 overflows by 10, so scrollOffset becomes 12.
   */
  public final boolean scrollIntoView(int offset, int amount)
  {
    clampScroll();
    
    if (offset <= this.scrollOffset) {
      this.scrollOffset = (offset - 2);
      requestRepaint();
      return true;
    }
    
    if (offset + amount - this.scrollOffset > this.height) {
      int newOffset = offset + amount;
      int newOffsetPadding = newOffset - this.height;
      newOffset = newOffsetPadding - this.scrollOffset;
      this.scrollOffset += newOffset + 2;
      requestRepaint();
      return true;
    }
    
    return false;
  }
  
  // Walks down the chain of focused areas; stops early where focus is not on the last child
  private void clampScroll()
  {
    // The result of getFocusedChild is discarded here. The loop below casts each focused child to
    // FocusArea and descends while the area is expanded and not a leaf.
    if (this.focusIndex <= 0) {
      getFocusedChild();
    }
    
    if (this.focusIndex < getChildCount() - 1) {
      return;
    }
    
    FocusArea area;
    for (ComponentContainer container = this;
        (!(area = (FocusArea)container.getFocusedChild()).leaf) && (area.expanded);
        container = area)
    {
      if (area.focusIndex < area.getChildCount() - 1) {
        return;
      }
    }
  }
  
  /**
   * The fields are stored before the root listener gets command -102, so a listener that reads
   * targetId and targetName sees the new values.
   */
  public final void setTarget(long id, String name)
  {
    this.targetId = id;
    this.targetName = name;
    getRoot().listener.invoke(getRoot(), -102);
  }
  
  public final void onSizeChanged()
  {
    clampScroll();
    super.onSizeChanged();
  }
  
  public final void onStateChanged()
  {
    super.onStateChanged();
  }
}
