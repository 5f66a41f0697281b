/*
 * Shows a centred guidance popup whose layout is rebuilt by layoutItems on every draw. Lane
 * markers are stacked up from the bottom border and the countdown label sits above them. The turn
 * icon goes at the top, and the instruction text takes the space between, making the panel taller
 * when it does not fit. The constructor's mode decides whether a lane marker is added, whether the
 * countdown runs and how tall the panel starts. show schedules the panel on the shared
 * TaskScheduler, and execute then closes it through the same key path a user would use. hide and
 * any focus move cancel that timer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 导航提示窗口。
public class GuidanceScreen extends FramePanel implements Task {
    //--- 显示驾车方向提示图标
    public ScrollLabel turnIcon;
    public int mode;    //--- 0和3带车道图标，2为定时自动关闭，3为转向提示
    /**
     * Font state used by setInstruction.
     */
    private int instructionFont = 5;
    private ScrollLabel instructionText;
    public int timeoutSeconds = 7;    //--- 倒计时时间
    private ScrollLabel countdownText;
    private boolean showCountdown = false;
    private Vector laneMarkers = new Vector();
    /**
     * One scheduler is shared by every guidance panel; show schedules this panel on it and hide
     * cancels it.
     */
    public static TaskScheduler engine = TaskScheduler.getInstance();

    public GuidanceScreen() {
        this(0);
    }

    /**
     * Modes 0 and 3 get one 27x27 lane marker. Mode 2 runs a two-second timer with the countdown
     * label hidden. Mode 3 is one font line taller to fit the turn text.
     */
    public GuidanceScreen(int guidanceMode) {
        this.mode = guidanceMode;
        if (TextUtil.resources.touchEnabled)
            setRightKey(4);

        // 添加车道图标面板
        if (this.mode == 0 || this.mode == 3)
            this.addLaneMarker(27, 27);
        // 模式2：定时自动关闭，不显示倒计时
        if (this.mode == 2) {
            // This flag is what makes show schedule the timer. countdownText is normally still
            // null here, because only layoutItems creates it and mode 2 adds no marker that would
            // trigger a layout.
            this.setCountdownVisible(true);
            this.timeoutSeconds = 2;
            if (this.countdownText != null)
                this.countdownText.visible = false;
        }
        this.visible = false;
        this.width = TextUtil.resources.panelWidth;
        this.height = TextUtil.resources.panelHeight;
        if (this.mode == 3)
            this.height += TextUtil.resources.fonts[this.state].getHeight();
        // Centres the panel by halving the spare space with a shift: a 240-pixel screen and a
        // 200-pixel panel give x = 20.
        this.x = (TextUtil.resources.screenWidth - this.width) >> 1;
        this.y = (TextUtil.resources.screenHeight - this.height) >> 1;
        frameFillColor = 0xFFFFFF;
    }

    //--- 显示转向信息
    public void showTurn(int turnId, String distance, String nextRoad, Image turnIconImage) {
        if (this.mode != 3)
            return;

        String instruction;
        if (turnId == 1) {
            //--- 显示行驶方向
            instruction = "Start at " + nextRoad + " - go " + distance;
        } else {
            if (distance.trim().length() == 0 || distance.trim().equals("0ft") || distance.trim().equals("0 ft")) {
                // A road such as "Main@East" is shown as "Main, East"; an '@' at index 0 is left
                // as it is.
                int markIndex = nextRoad.indexOf("@");
                if (markIndex > 0) {
                    String street = nextRoad.substring(0, markIndex);
                    String altitude = nextRoad.substring(markIndex + 1);
                    nextRoad = street + ", " + altitude;
                }
                instruction = "Arrive at " +nextRoad;
            } else {
                instruction =" on " + nextRoad + " - go " + distance;
            }
        }
        //--- 显示转向图标
        if (turnIconImage != null) {
            turnIcon = new ScrollLabel(turnIconImage);
            addChild(turnIcon);
        }
        //--- 调整窗口布局
        setInstruction(instruction);
    }

    public final void setCountdownVisible(boolean showCountdown) {
        this.showCountdown = showCountdown;
        if (countdownText != null) {
            countdownText.visible = this.showCountdown;
        }
    }

    public final void setInstruction(String text) {
        setInstructionWithFont(text, instructionFont);
    }

    public final void setInstructionWithFont(String text, int textFontSize) {
        setInstructionText(text, textFontSize, (byte) 2);
    }

    // 设置提示文字
    public final void setInstructionText(String text, int textFontSize, byte alignment) {
        if (text == null) {
            return;
        }
        if (this.instructionText == null) {
            this.instructionText =
                    new ScrollLabel(
                            text,
                            textFontSize,
                            width
                                    - leftWidth
                                    - rightWidth
                                    - 6
                                    - 6
                                    - 6);
            this.instructionText.selectable = false;
            addChild(this.instructionText);
        } else {
            this.instructionText.setText(text, false);
            this.instructionText.setState(textFontSize);
        }
        this.instructionText.labelTextColor = TextUtil.resources.textColor;
        this.instructionText.alignment = alignment;
        this.instructionText.selectable = false;
        layoutItems();
    }

    /**
     * Creates a themed MenuItem of the given size, adds it to the end of the stacking order and
     * lays the panel out again.
     */
    public final void addLaneMarker(int width, int height) {
        MenuItem marker = new MenuItem(width, height);
        marker.focusColor = TextUtil.resources.focusColor;
        marker.normalColor = TextUtil.resources.normalColor;
        marker.focusTextColor = TextUtil.resources.focusTextColor;
        marker.normalTextColor = TextUtil.resources.textColor;
        this.laneMarkers.addElement(marker);
        addChild(marker);
        layoutItems();
    }

    /**
     * Positions children from the bottom up, so it must run after any size or content change; draw
     * calls it on every frame.
     */
    private void layoutItems() {
        if (this.instructionText != null) {
            this.instructionText.updateLayout();
        }
        // Free space starts at the inner bottom edge and shrinks as each item is stacked. With
        // height 100, bottomLeftHeight 6 and one 27-pixel marker, the marker lands at y = 67.
        int accumulatedHeight = this.height - this.bottomLeftHeight;
        for (int i = this.laneMarkers.size() - 1; i >= 0; i--) {
            MenuItem laneMarker = (MenuItem) this.laneMarkers.elementAt(i);
            accumulatedHeight -= laneMarker.height;
            laneMarker.x = this.leftWidth;
            laneMarker.y = accumulatedHeight;
        }
        // The countdown label is created on the first layout from the current timeoutSeconds, for
        // example "<7>".
        if (this.countdownText == null) {
            //--- 创建倒计时标签
            this.countdownText = new ScrollLabel(new StringBuffer().append("<").append(this.timeoutSeconds).append(">").toString());
            this.countdownText.labelTextColor = TextUtil.resources.textColor;
            this.countdownText.selectable = false;
            addChild(this.countdownText);
        }
        // The countdown takes space above the markers only when it is shown and the panel is not
        // in mode 2; otherwise it stays hidden.
        if (this.showCountdown && this.mode != 2) {
            accumulatedHeight -= this.countdownText.height;
            this.countdownText.visible = true;
            this.countdownText.x = (width - this.countdownText.width) >> 1;
            this.countdownText.y = accumulatedHeight;
        } else {
            this.countdownText.visible = false;
        }
        int iconHeight = 0;
        if (this.turnIcon != null) {
            accumulatedHeight -= this.turnIcon.height;
            // The text starts 2 pixels below the icon's height.
            iconHeight = this.turnIcon.height + 2;
            this.turnIcon.x = (this.width - this.turnIcon.width) / 2;
            this.turnIcon.y = 1;
        }
        if (this.instructionText != null) {
            this.instructionText.x = this.leftWidth + 6;
            this.instructionText.y = this.topHeight + iconHeight;
            //--- 文字放不下时加高窗口，并下移下方控件
            if (this.instructionText.height <= accumulatedHeight - this.instructionText.y) {
                this.instructionText.height = accumulatedHeight - this.instructionText.y;
            } else {
                int overflow = (this.instructionText.height - (accumulatedHeight - this.instructionText.y)) + 2;
                this.height += overflow;
                this.countdownText.y += overflow;
                for (int i = this.laneMarkers.size() - 1; i >= 0; i--) {
                    MenuItem movedMarker = (MenuItem) this.laneMarkers.elementAt(i);
                    movedMarker.y += overflow;
                }
            }
        }
        if (this.turnIcon != null && this.instructionText != null) {
            // Puts the icon 1 pixel above the text once both exist.
            this.turnIcon.y = (this.instructionText.y - this.turnIcon.height) - 1;
        }
        // Moves the panel up to keep the bottom frame on screen, but never above y = 0.
        if (this.y + this.height + this.bottomLeftHeight > TextUtil.resources.screenHeight) {
            this.y = (TextUtil.resources.screenHeight - this.height) - this.bottomLeftHeight;
            if (this.y < 0) {
                this.y = 0;
            }
        }
    }

    /**
     * Closes the panel before passing the chosen index to the canvas listener.
     */
    public final void onChange(int i) {
        hide();
        if (canvas != null) {
            canvas.listener.invoke(canvas, i);
        }
    }

    /**
     * The timer starts only when the countdown flag is set. hide cancels it, so closing the panel
     * early stops the timeout.
     */
    public final void show() {
        super.show();
        if (this.showCountdown) {
            engine.schedule(this, this.timeoutSeconds * 1000);
        }
    }

    public final void hide() {
        super.hide();
        engine.cancel(this);
    }

    /**
     * The focused child gets the key first. Every key ends up consumed, because each path returns
     * true.
     */
    public final boolean handleKey(int key) {
        //--- 先交给焦点子控件处理
        if (focusIndex >= 0) {
            Widget focusedChild = getChild(this.focusIndex);
            if (focusedChild.handleKey(key)) {
                return true;
            }
        }
        // On touch devices, cancel closes the panel only when nothing is focused; on other devices
        // it is re-dispatched as keyIndex.
        if (key == TextUtil.resources.keyCancel) {
            if (TextUtil.resources.touchEnabled) {
                if (focusIndex < 0) {
                    hide();
                }
            } else {
                this.handleKey(TextUtil.resources.keyIndex);
            }
            return true;
        }
        int lookupKey = translateKey(key);
        // Moving focus up or down stops and hides the countdown, so the panel stays open while the
        // user navigates.
        if (lookupKey == 1) {
            if (focusPrevious()) {
                engine.cancel(this);
                setCountdownVisible(false);
                requestRepaint();
                return true;
            }
        } else if (lookupKey == 6) {
            if (focusNext()) {
                engine.cancel(this);
                setCountdownVisible(false);
                requestRepaint();
                return true;
            }
        } else if (lookupKey == 5 || lookupKey == 54) {
            if (TextUtil.resources.touchEnabled) {
                handleKey(TextUtil.resources.keyCancel);
            } else {
                handleKey(TextUtil.resources.keyIndex);
            }
            return true;
        }
        return true;
    }

    //--- 定时到期时关闭窗口
    public final void execute() throws Exception {
        if (TextUtil.resources.touchEnabled) {
            this.handleKey(TextUtil.resources.keyCancel);
        } else {
            this.handleKey(TextUtil.resources.keyIndex);
        }
        if (this.mode == 2) {
            ScreenCanvas mainCanvas = getRoot();
            if (mainCanvas != null && mainCanvas.listener != null) {
                mainCanvas.listener.invoke(mainCanvas, -113);
            }
            hide();
        }
    }

    //--- 更新倒计时显示
    public final void onTick(long millis) throws Exception {
        // The value is cast to int before dividing and shown plus one, so 6400 ms displays "<7>"
        // and 0 ms displays "<1>".
        int remainingSeconds = (int) millis / 1000;
        this.countdownText.setText(new StringBuffer().append("<").append(remainingSeconds + 1).append(">").toString(), true);
        requestRepaint();
    }

    //--- 更新框体
    public final void draw(Graphics g) {
        layoutItems();
        g.translate(this.x, this.y);
        paint(g);
        super.draw(g);
        g.translate(-this.x, -this.y);
    }

}
