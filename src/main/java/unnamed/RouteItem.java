package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single row in the route turn list.
 * Shows the turn number, distance to the turn, a turn icon and the road/maneuver name.
 * When focused, the name scrolls; the fire key opens the single turn screen.
 */
public final class RouteItem extends ComponentContainer 
{
    public int rowIndex = 0;
    
    // Column dimensions
    public static final int leftX = TextUtil.resources.routeNumberWidth;
    public static final int gap = TextUtil.resources.routeColumnGap;
    public static final int turnX = TextUtil.resources.routeIconRight;
    public static final int rowHeight = TextUtil.resources.rowHeight;
    public static final int selectedColor = TextUtil.resources.highlightColor;

    // Derived column widths
    public static final int rightX = turnX - leftX;
    
    public ScrollLabel indexLabel = new ScrollLabel("");
    public ScrollLabel valueLabel = new ScrollLabel("");
    public ScrollLabel nameLabel = new ScrollLabel("", TextUtil.resources.screenWidth - turnX);
    public ScrollLabel iconLabel = null;
    
    public String hint = "";
    public Image icon;
    
    /** Shared cache of turn icons, persists across items */
    private static Hashtable imageCache = new Hashtable();
    
    /**
     * @param index the row (turn) index
     * @param distance the distance to the point where the turn is to be done, negative for none
     * @param iconId the turn icon code
     * @param text the road name or translated maneuver code  
     * @param hint text passed on to the single turn screen
     */
    public RouteItem(int index, int distance, int iconId, String text, String hint, int flags) 
    {
        this.rowIndex = index;
        initLayout(index, distance, iconId, text);
        this.hint = hint;
    }
  
    /**
     * Negative codes mean no icon and are not cached. Several turn codes share one image index, so
     * they share one cache entry. The method is synchronized because the cache is static and
     * shared by every row.
     */
    private static synchronized Image loadIcon(int iconId) 
    {
        if (iconId < 0) 
        {
            return null;
        }
    
        // Map turn codes to ImageRegistry image indices
        switch (iconId) 
        {
            case 16:
            case 88:
            case 113:
            case 114:
                iconId = 11;
                break;
            case 70:
                iconId = 27;
                break;
            case 67:
                iconId = 26;
                break;
            case 80:
            case 83:
            case 87:
                iconId = 19;
                break;
            case 82:
            case 81:
                iconId = 18;
                break;
            case 84:
            case 85:
            case 86:
                iconId = 17;
                break;
            default:
                break;
        }
    
        // The key is the mapped index, not the turn code, so codes 16, 88, 113 and 114 all resolve
        // to the entry for 11.
        Integer key = new Integer(iconId);
        Image img = (Image)imageCache.get(key);
        if (img == null) 
        {
            img = ImageRegistry.getImage(iconId);
            imageCache.put(key, img);
        }
        
        return img;
    }
    
    /** Clear cached icon images. */
    public static void refreshLayout() {
        // Rows that are already built keep the Image they loaded; only later loads go back to
        // ImageRegistry.
        imageCache.clear();
    }
    
    private void initLayout(int index, int distance, int iconId, String text) 
    {
        final int bg = TextUtil.resources.backgroundColor;

        // Turn number
        indexLabel.setText("" + index, false);
        indexLabel.alignment = 3;
        indexLabel.backgroundColor = TextUtil.resources.backgroundColor;
        indexLabel.setState(6);
        indexLabel.selectable = true;
        indexLabel.enabled = true;
        indexLabel.visible = true;
        indexLabel.focusFillColor = 0xffffff; // white
        indexLabel.labelTextColor = 0; // black
        indexLabel.focusLabelTextColor = 0; // black
        indexLabel.setBounds(0, 0, leftX, rowHeight);
        addChild(indexLabel);

        // Distance to the turn
        valueLabel.setText(distance >= 0 ? UnitFormat.formatDistance(distance) : "", false);
        valueLabel.alignment = 3;
        valueLabel.backgroundColor = bg;
        valueLabel.setState(6);
        valueLabel.selectable = false;
        // The value column sits between the number column and the icon. For example, with
        // leftX 20 and turnX 80, rightX is 60 and the icon column spans x 60 to 80.
        valueLabel.setBounds(leftX + 2, 0, rightX - leftX, rowHeight);
        addChild(valueLabel);
        
        // Road name / maneuver
        nameLabel.setText(text, false);
        nameLabel.alignment = 3;
        nameLabel.backgroundColor = bg;
        nameLabel.setState(6);
        nameLabel.wrapped = false;
        nameLabel.selectable = false;
        nameLabel.setBounds(turnX + gap, 0, TextUtil.resources.screenWidth - turnX - gap, rowHeight);
        addChild(nameLabel);
        
        // Turn icon
        icon = loadIcon(iconId);
        iconLabel = new ScrollLabel(icon);
        iconLabel.selectable = false;
        iconLabel.alignment = 2;
        iconLabel.backgroundColor = bg;
        iconLabel.setBounds(rightX, 0, turnX - rightX, rowHeight);
        addChild(iconLabel);
    }
    
    public final void onSizeChanged() 
    {
        super.onSizeChanged();
    }
    
    public final void onStateChanged() 
    {
        super.onStateChanged();
    }
    
    /**
     * Colors and scrolling are chosen again on every paint, so a row that loses focus stops
     * scrolling the next time it is drawn.
     */
    public final void draw(Graphics g) 
    {
        if (hasFocus()) 
        {
            drawSelected(g);
        } 
        else 
        {
            drawItem(g);
        }
    }
    
    
    public final void drawSelected(Graphics g) 
    {
        setColors(selectedColor);
        nameLabel.startScrolling();
        super.draw(g);
    }

    /**
     * indexLabel is left out here, so the number column keeps its own background whether or not
     * the row has focus.
     */
    private void setColors(int bg) 
    {
        this.valueLabel.backgroundColor = bg;
        this.nameLabel.backgroundColor = bg;
        this.iconLabel.backgroundColor = bg;
    }
    
    public final void drawItem(Graphics g) 
    {
        setColors(TextUtil.resources.backgroundColor);
        nameLabel.stopScrolling();
        super.draw(g);
    }
    
    public final boolean handleKey(int key) 
    {
        // While a visible focus widget is showing, keys are not consumed here. Only the fire key
        // opens the turn screen.
        if (canvas.focusWidget != null && canvas.focusWidget.visible) 
        {
            return false;
        }
        
        if (key != TextUtil.resources.selectKey) 
        {
            return false;
        }
        
        // navigating to single turn info screen
        GuidanceScreen g = new GuidanceScreen(3);
        g.canvas = canvas;
        g.showTurn(this.rowIndex, this.valueLabel.text, hint, icon);
        canvas.primaryPopup = g;
        canvas.primaryPopup.show();
        return true;
    }
}
