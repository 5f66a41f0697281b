/*
 * Shows a centred dialog with an optional image, an optional message and a 100-pixel bar with a
 * percent figure. The constructor stacks these from top to bottom through contentTop and sizes the
 * dialog to fit. start launches a worker thread that repaints and advances percent about every 750
 * ms. The stepped mode set by setSpeed moves in steps, and a non-zero speed jumps by a share of
 * the remaining distance. stop, also called from hide, ends the worker and empties the bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar extends FramePanel implements Runnable {
    public static final int[] STEP_DELAYS = new int[] { 1000, 6000, 400, 3000 };
    private boolean running;
    public int maxPercent;
    private int percent;
    private int step;
    public int speed;
    private int tickCount;
    private int startPercent;
    private Thread worker;
    private Object sleepLock;
    private static Image barImage;
    private static Image trackImage;
    private ScrollLabel titleLabel;
    private ScrollLabel imageLabel;
    public String message;
    private int contentTop;

    public ProgressBar() {
        this("");
    }

    private ProgressBar(String message) {
        this(message, null);
    }

    public ProgressBar(String msg, Image image) {
        this.running = false;
        this.maxPercent = 96;
        this.percent = 0;
        this.worker = null;
        this.sleepLock = new Object();
        this.message = "";
        this.message = msg;
        this.width = TextUtil.resources.dialogWidth;
        // The shift binds looser than the minus, so this centres the dialog at (screenWidth -
        // width) / 2.
        this.x = TextUtil.resources.screenWidth - this.width >> 1;
        this.contentTop = 2;
        this.state = 6;
        barImage = ImageRegistry.loadImage(TextUtil.imageIds.barImageId);
        trackImage = ImageRegistry.loadImage(TextUtil.imageIds.trackImageId);

        if (image != null) {
            this.imageLabel = new ScrollLabel(image);
            this.imageLabel.y = this.contentTop;
            this.imageLabel.x = (this.width - this.imageLabel.width) / 2;
            this.addChild(this.imageLabel);
            // contentTop already equals imageLabel.y, so it becomes y + y + height + 2; a 20-pixel
            // image gives 2 + 2 + 20 + 2 = 26.
            this.contentTop += this.imageLabel.y + this.imageLabel.height + 2;
        }

        if (msg == null) {
            msg = "";
        }

        if (msg.length() > 0) {
            this.titleLabel = new ScrollLabel(msg);
            this.titleLabel.setState(7);
            int labelWidth = this.titleLabel.width;

            // A message wider than the dialog widens the dialog if it fits within screenWidth - 8.
            // Otherwise the label is rebuilt, limited to width - 4 with alignment 2, and the
            // dialog keeps its width.
            if (labelWidth > this.width) {
                if (labelWidth <= TextUtil.resources.screenWidth - 8) {
                    this.width = labelWidth + 4;
                } else {
                    this.titleLabel = new ScrollLabel(msg, 7, this.width - 4);
                    this.titleLabel.alignment = 2;
                }
                this.x = TextUtil.resources.screenWidth - this.width >> 1;
            }

            this.titleLabel.y = this.contentTop;
            this.titleLabel.x = (this.width - this.titleLabel.width) / 2;
            this.addChild(this.titleLabel);
            this.contentTop += this.titleLabel.height;
        }

        // The height is the content plus the bar plus 7, but at least dialogMinHeight.
        int totalHeight = this.contentTop + ProgressBar.barImage.getHeight();
        totalHeight += 7;

        this.height = TextUtil.resources.dialogMinHeight;
        if (totalHeight > this.height) {
            this.height = totalHeight;
        }

        this.y = TextUtil.resources.screenHeight - this.height >> 1;
        this.visible = false;
        this.setBounds(this.x, this.y, this.width, this.height);
    }

    public final synchronized void start() {
        if (null != this.worker) {
            return;
        }
        this.running = true;
        this.percent = 0;
        this.startPercent = 0;
        this.worker = new Thread(this);
        this.worker.start();
    }

    public final void run() {
        try {
            // Comparing worker with the current thread lets a stop followed by a start retire the
            // old thread, even if it wakes late.
            while (this.running && this.worker == Thread.currentThread()) {
                this.requestRepaint();

                try {
                    synchronized (this.sleepLock) {
                        this.sleepLock.wait(750L);
                    }
                } catch (Exception e) {
                    break;
                }

                if (this.speed == 0) {
                    // In stepped mode the bar makes fast steps up to 33, then gains one percent
                    // every second tick up to maxPercent. With step 11 it shows 11, 22 and 33 over
                    // three ticks, then gains 1 every 1.5 s.
                    if (this.percent < 33) {
                        this.percent += this.step;
                    } else {
                        ++this.tickCount;

                        if (this.tickCount >= 2) {
                            this.tickCount = 0;

                            if (this.percent < this.maxPercent) {
                                ++this.percent;
                            }
                        }
                    }
                } else {
                    // The first tick in this mode records where the bar stood; while percent is 0
                    // it is recorded again on each tick.
                    if (this.startPercent == 0) {
                        this.startPercent = this.percent;
                    }

                    if (this.percent < this.maxPercent) {
                        // Jumps to the speed share of the rest; start 40 and speed 50 give 40 + 50
                        // * 60 / 100 = 70.
                        this.percent = this.startPercent + this.speed * (100 - this.startPercent) / 100;
                    }
                }
            }
        } catch (Throwable t) {
            Logger.ErrorLog.log(t);
        }

        return;
    }

    public final void hide() {
        super.hide();
        this.stop();
    }

    /**
     * Clearing worker allows start to run again. The old thread exits after notify because running
     * is false, or, after a start that follows at once, because it is no longer the worker.
     */
    public final synchronized void stop() {
        if (this.worker == null) {
            return;
        }

        this.running = false;

        if (this.worker != null) {
            synchronized (this.sleepLock) {
                this.sleepLock.notify();
            }

            this.percent = 0;
            this.worker = null;
        }

    }

    public final void setSpeed(int durationMs) {
        this.speed = 0;
        // Returns to stepped mode. 24750 is 33 * 750, so the bar reaches 33 after about durationMs
        // / 750 ticks; 2250 ms gives step 11 and 33 after three ticks. A durationMs of 0 throws
        // ArithmeticException.
        this.step = 24750 / durationMs;
    }

    public final void draw(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(0);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);

        int barX = this.x + (this.width - 100 >> 1);
        // Centres the bar vertically in the space below contentTop; the percent text uses the same
        // centring.
        int barY = this.y + (this.height + this.contentTop - ProgressBar.barImage.getHeight() >> 1);

        int i;
        // Draws one image column per percent point: percent filled columns, then 100 - percent
        // track columns.
        for (i = 0; i < this.percent; ++i) {
            g.drawImage(ProgressBar.barImage, barX + i, barY, 20);
        }

        for (i = 0; i < 100 - this.percent; ++i) {
            g.drawImage(ProgressBar.trackImage, barX + this.percent + i, barY, 20);
        }

        String percentText = new StringBuffer().append("").append(this.percent).append("%").toString();
        g.setFont(TextUtil.resources.fonts[6]);
        int textWidth = TextUtil.getFont(6).stringWidth(percentText);
        g.setColor(0);
        g.drawString(percentText, this.x + (this.width - textWidth) / 2,
                     this.y + (this.height - TextUtil.getFont(this.state).getHeight() + this.contentTop) / 2, 20);
        // The children's x and y are relative to the dialog, so the origin moves there for
        // super.draw and moves back afterwards.
        g.translate(this.x, this.y);
        super.draw(g);
        g.translate(-this.x, -this.y);
    }
}
