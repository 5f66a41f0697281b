/*
 * Hosts the shared MapView, sized to the full panel, as the one child added to the canvas panel,
 * and routes canvas events to the map and to a listener. Taps on the soft-key areas in the top
 * corners and the shortcut key reach the listener as numeric codes. keyPressed swallows the left
 * soft key and back key, so they reach the base handling only through commandAction.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main display with a map view
 */
public final class MainCanvas extends ScreenCanvas 
{
   public int mapWidth = 100; // Full canvas dimensions (includes overlay area)
   public int mapHeight = 100;
    
   public MainCanvas() 
   {
    super(true, false); 
       super.redrawBackground = false;

    final ComponentContainer panel = super.container;
    final MapView map = MapView.getInstance();
    map.setViewMode((byte) 1, MapView.defaultMode);

    mapWidth = panel.width;
    mapHeight = panel.height; 
    map.setBounds(0, 0, mapWidth, mapHeight);

    // Publishes the map size through the static grid settings and zeroes the global view offset.
    GridSettings.SIZE_X = mapWidth;
    GridSettings.SIZE_Y = mapHeight;
    GlobalCounters.viewOffsetX = 0;
    GlobalCounters.viewOffsetY = 0;
    panel.addChild(map);
   }
    
   public final void onSizeChanged() 
   {
    final MapView mapView = MapView.getInstance();
    // Does nothing while the map already sits under this canvas; otherwise the map gets the sizes
    // stored at construction and takes the panel as parent without a second addChild.
    if (mapView.getRoot() == this) return;
    final ComponentContainer panel = super.container;

    mapView.setBounds(0, 0, mapWidth, mapHeight);
    RenderWorker.setViewport(0, 0, mapWidth, mapHeight);
    mapView.parent = panel;
   }
    
   public final void paint(final Graphics g) 
   {
    try 
    {
    // With a menu and a visible focus widget, the root panel is drawn instead of the base paint,
    // followed by the tiled background only if that widget is enabled.
    if (super.menu != null && super.focusWidget != null && super.focusWidget.visible) 
    {
        super.rootPanel.draw(g);
        if (super.focusWidget.enabled) 
        {
        drawTiledBackground(g);
        }
    } else 
    {
        super.paint(g);
    }
    g.setColor(TextUtil.resources.overlayColor);
    super.paintOverlays(g);
    }
    catch (final Throwable t) 
    {
    // Any Throwable from painting is logged, not thrown out of paint.
    Logger.ErrorLog.log(t);
    }
   }
    
   public final void pointerPressed(final int x, final int y) 
   {
    // Every tap goes to the base handling once, so a drag may start in a corner too.
    super.pointerPressed(x, y);
    if (super.inputLocked) return;

    // check soft key area
    final Image keyImage = ImageRegistry.loadImage(TextUtil.imageIds.softKeyImage);

    // The soft-key image's size sets two hit areas in the top corners: left sends 5601 and right
    // sends 5602. The bounds are strict, so a tap at x 0 or y 0 misses.
    if (x > 0 && x < keyImage.getWidth() && y > 0 && y < keyImage.getHeight() && super.listener != null) 
    {   
    super.listener.invoke(this, 5601);
    return;
    }
    if (x < this.getWidth() && x > this.getWidth() - keyImage.getWidth() && y > 0 && y < keyImage.getHeight() && super.listener != null) 
    {
    super.listener.invoke(this, 5602);
    return;
    }
   }
    
   public final void destroy() 
   {
    super.destroy();
    final MapView mapView = MapView.getInstance();
    mapView.releaseImages();
   }

   public final void pause() 
   {
    // Map buffers are created only when the canvas is not already paused.
    if (!super.paused) MapView.getInstance().createBuffers();
    super.pause();
    if (super.listener != null) super.listener.invoke(this, 38);
   }
   
   public final void keyPressed(final int code) 
   {
    // Ignored here; commandAction reaches these keys by calling the base keyPressed directly.
    if (code == TextUtil.resources.softKeyLeft || code == TextUtil.resources.backKey) 
        {
            return;
        }
        if (code == TextUtil.resources.shortcutKey) 
        {
            super.listener.invoke(this, -116);
            return;
        }
        super.keyPressed(code);
   }
    
   public final void commandAction(final Command cmd, final Displayable d) 
   {
    if (cmd == super.primaryCommand) 
    {
        super.keyPressed(TextUtil.resources.softKeyLeft);
    }
    else 
    {
        if (cmd == super.secondaryCommand) 
        {
        super.keyPressed(TextUtil.resources.backKey);
        } 
        else
        {
        super.commandAction(cmd, d);
        }
    }
   }
}
