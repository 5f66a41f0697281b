package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen map display; the header is hidden and the map fills the whole screen.
 */
public final class MapScreen extends Display2
{
    public MapView mapView;
    
    public MapScreen() {
        super(true, false);
        super.showHeader = false;
        final ComponentContainer screens = super.screens;
        (this.mapView = MapView.getInstance()).setViewMode((byte)1, MapView.vx);
        this.mapView.setRect(0, 0, TextUtil.resources.screenWidth, TextUtil.resources.screenHeight);
        GridSettings.SIZE_X = TextUtil.resources.screenWidth;
        GridSettings.SIZE_Y = TextUtil.resources.screenHeight;
        // Horizontal centring offset: half the difference between the map width and the screen
        // width.
        GlobalCounters.counterA = this.mapView.width - GridSettings.SIZE_X >> 1;
        screens.addChild(this.mapView);
    }
    
    @Override
	public final void resume() {
        super.resume();
        this.mapView.refresh();
    }
    
    @Override
	public final void update() {
        // While suspended, neither the base update nor buffer creation runs.
        if (super.suspended) {
            return;
        }
        super.update();
        this.mapView.createBuffers();
    }
    
    /**
     * Left empty, so pausing does not call the base pause.
     */
    @Override
	public final void pause() {
    }
    
    @Override
	public final void keyRepeated(final int n) {
        this.keyPressed(n);
    }
    
    @Override
	public final void pointerPressed(final int n, final int n2) {
        if (super.popupActive) {
            super.pointerPressed(n, n2);
            return;
        }
        final Image image = ImageRegistry.loadImage(TextUtil.resources.softKeyIcon);
        // A touch inside the icon-sized top-left corner sends 5601, the top-right corner sends
        // 5602; everything else goes to the base handler.
        if (n > 0 && n < image.getWidth() && n2 > 0 && n2 < image.getHeight()) {
            if (super.handler != null) {
                super.handler.invoke(this, 5601);
            }
        }
        else if (n < this.getWidth() && n > this.getWidth() - image.getWidth() && n2 > 0 && n2 < image.getHeight()) {
            if (super.handler != null) {
                super.handler.invoke(this, 5602);
            }
        }
        else {
            super.pointerPressed(n, n2);
        }
    }
    
    @Override
	public final void keyPressed(final int n) {
        // Soft keys are dropped here; they reach the base only through commandAction.
        if (n == TextUtil.resources.softKeyLeft || n == TextUtil.resources.softKeyRight) {
            return;
        }
        super.keyPressed(n);
    }
    
    @Override
	public final void commandAction(final Command command, final Displayable displayable) {
        if (command == super.leftCommand) {
            super.keyPressed(TextUtil.resources.softKeyLeft);
        }
        else if (command == super.rightCommand) {
            super.keyPressed(TextUtil.resources.softKeyRight);
        }
        else {
            super.commandAction(command, displayable);
        }
    }
    
    @Override
	public final void paint(final Graphics graphics) {
        // A visible popup is drawn over the background, dimmed first when modal, instead of the
        // normal paint.
        if (super.overlay != null && super.overlayWidget != null && ((PopupWidget)super.overlayWidget).visible) {
            super.background.draw(graphics);
            if (((PopupWidget)super.overlayWidget).modal) {
                this.drawOverlay(graphics);
            }
            super.overlayWidget.draw(graphics);
            return;
        }
        super.paint(graphics);
    }
}
