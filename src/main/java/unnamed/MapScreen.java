/*
 * Shows the shared MapView full screen inside a canvas screen and sizes the grid settings to the
 * screen. Taps on the two top corner soft-key areas go to the listener as events 5601 and 5602.
 * When an overlay's focus widget is visible, painting draws the root panel, then an optional tiled
 * background, then the widget itself.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen extends ScreenCanvas
{
    public MapView mapView;
    
    public MapScreen() {
        super(true, false);
        super.redrawBackground = false;
        final ComponentContainer screens = super.container;
        (this.mapView = MapView.getInstance()).setViewMode((byte)1, MapView.defaultMode);
        this.mapView.setBounds(0, 0, TextUtil.resources.screenWidth, TextUtil.resources.screenHeight);
        GridSettings.SIZE_X = TextUtil.resources.screenWidth;
        GridSettings.SIZE_Y = TextUtil.resources.screenHeight;
        // Half the amount by which the map view is wider than the grid; e.g. width 260 and grid
        // 240 give 10.
        GlobalCounters.viewOffsetX = this.mapView.width - GridSettings.SIZE_X >> 1;
        screens.addChild(this.mapView);
    }
    
    @Override
	public final void resume() {
        super.resume();
        this.mapView.requestRepaint();
    }
    
    @Override
	public final void onShow() {
        // While paused, neither the base onShow nor buffer creation runs.
        if (super.paused) {
            return;
        }
        super.onShow();
        this.mapView.createBuffers();
    }
    
    @Override
	public final void pause() {
    }
    
    @Override
	public final void keyRepeated(final int n) {
        // Repeats go through the same soft-key filter as single presses.
        this.keyPressed(n);
    }
    
    @Override
	public final void pointerPressed(final int n, final int n2) {
        if (super.isPopupShown()) {
            super.pointerPressed(n, n2);
            return;
        }
        final Image image = ImageRegistry.loadImage(TextUtil.imageIds.softKeyImage);
        // Hit boxes are the soft-key image's size at the top-left and top-right corners; the
        // bounds are strict, so a tap at x or y 0 falls through to the base handler.
        if (n > 0 && n < image.getWidth() && n2 > 0 && n2 < image.getHeight()) {
            if (super.listener != null) {
                super.listener.invoke(this, 5601);
            }
        }
        else if (n < this.getWidth() && n > this.getWidth() - image.getWidth() && n2 > 0 && n2 < image.getHeight()) {
            if (super.listener != null) {
                super.listener.invoke(this, 5602);
            }
        }
        else {
            super.pointerPressed(n, n2);
        }
    }
    
    @Override
	public final void keyPressed(final int n) {
        // The left soft key and back key are swallowed here.
        if (n == TextUtil.resources.softKeyLeft || n == TextUtil.resources.backKey) {
            return;
        }
        super.keyPressed(n);
    }
    
    @Override
	public final void commandAction(final Command command, final Displayable displayable) {
        // Commands are turned into left soft key or back key presses and passed to the base
        // keyPressed directly, so they get past the filter in keyPressed.
        if (command == super.primaryCommand) {
            super.keyPressed(TextUtil.resources.softKeyLeft);
        }
        else if (command == super.secondaryCommand) {
            super.keyPressed(TextUtil.resources.backKey);
        }
        else {
            super.commandAction(command, displayable);
        }
    }
    
    @Override
	public final void paint(final Graphics graphics) {
        // focusWidget must be a LayoutPanel here or the casts throw; the widget is drawn last so
        // it stays above the panel and background.
        if (super.overlay != null && super.focusWidget != null && ((LayoutPanel)super.focusWidget).visible) {
            super.rootPanel.draw(graphics);
            if (((LayoutPanel)super.focusWidget).enabled) {
                this.drawTiledBackground(graphics);
            }
            super.focusWidget.draw(graphics);
            return;
        }
        super.paint(graphics);
    }
}
