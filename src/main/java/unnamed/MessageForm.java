/*
 * Builds a message compose screen. buildForm stacks recipient, subject and body rows, each a label
 * beside an InputField, and gives the rest of the container to an image preview. The recipient
 * field rewrites input into digits, '+' signs and ';' separators. getRecipients splits that text
 * on ';' through collectNumbers and parseNumber and returns null if any entry is not an 11-digit
 * number. setImage scales a picture to the preview height and centres it, and createThumbnail
 * first crops the middle of the stored image.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// 短信窗口。
public final class MessageForm extends ScreenCanvas {
    public static final Object lock = new Object();
    public boolean aborted;
    private InputField recipientField;
    private InputField titleField;
    public InputField bodyField;

    public Image sourceImage;
    private int imageX;
    private int currentY;
    private ScrollLabel imagePanel = new ScrollLabel((Image) null);
    private int imageAreaWidth;
    private int imageHeight;

    public MessageForm() {
        super(true, false);
        super.redrawBackground= true;
        imagePanel.setSelectable(false);
        super.menu.autoHide = false;
        buildForm();
    }

    public final void keyPressed(int keyCode) {
        try {
            // When input is not locked and the focused row's focused child is an InputField, the
            // container may consume keyIndex before the default handling runs. Every Throwable
            // from either path is swallowed.
            if (!super.inputLocked && keyCode == TextUtil.resources.keyIndex) {
                //--- 检测面板获取是否焦点
                Widget fieldPanel = super.container.getFocusedChild();
                if (fieldPanel instanceof ComponentContainer) {
                    Widget field = ((ComponentContainer) fieldPanel).getFocusedChild(); //--- 检测面板获取是否焦点
                    if (field instanceof InputField &&
                            super.container.handleKey(keyCode))
                        return;
                }
            }
            super.keyPressed(keyCode);
        } catch (Throwable ignored) {
        }
    }

    // ------------------------------------------------------------ 逻辑方法

    private void buildForm() {
        setPrimaryAction(2);
        setSecondaryAction(4);

        int spaceWidth = 0;
        currentY = 0;
        // 收信人面板
        ScrollLabel recipientLabel = new ScrollLabel("收信人:");
        // Each label's width is its text width plus two spaces in the label font.
        spaceWidth = TextUtil.getFont(recipientLabel.state).stringWidth(" "); //---间距
        int labelWidth = TextUtil.getFont(recipientLabel.state).stringWidth("收信人:") + (spaceWidth * 2);
        recipientField = new InputField("", "输入") {
            // '*' is always consumed. It appends ';' only after non-blank text that does not
            // already end with one.
            public final synchronized boolean handleInputKey(int key) {
                //--- “*”键自动添加分隔符
                if (key == Canvas.KEY_STAR) {
                    if (getText().trim().length() != 0 && !getText().endsWith(";")) {
                        setText(getText() + ";");
                    }
                    return true;
                } else {
                    return super.handleInputKey(key);
                }
            }

            // Keeps digits, keeps '+' except directly after another '+', and turns any other
            // character into a single ';' that never starts the text or repeats. Example: "+86
            // 138-0013;;8" becomes "+86;138;0013;8".
            public final String filterText(String rawText) {
                char[] source = rawText.toCharArray();
                char[] target = new char[source.length];
                int j = 0;
                for (int i = 0; i < source.length; i++) {
                    if (Character.isDigit(source[i])) {
                        target[j++] = source[i];
                    } else if (source[i] == '+') { //--- '+'不能连续出现
                        if ((j - 1 < 0 || target[j - 1] == '+') && j != 0) {
                            continue;
                        } else {
                            target[j++] = '+';
                        }
                    } else if (j - 1 < 0 || target[j - 1] == ';') {
                        //--- 其他字符转为分隔符(;)，不放在开头，也不重复
                        continue;
                    } else {
                        target[j++] = ';';
                    }
                }
                // A trailing ';' is dropped only when at least one character precedes it.
                if (j - 1 > 0 && target[j - 1] == ';') //---去掉末尾分隔符
                {
                    j--;
                }
                return new String(target, 0, j); //--- 将过滤字符重新定向构建字符串；
            }
        };
        recipientField.setInputMode(1);
        // 调整布局和大小
        int height = recipientField.getPreferredHeight();
        recipientLabel.setBounds(5, currentY, labelWidth, height);
        recipientField.setBounds(5 + labelWidth, currentY, TextUtil.resources.screenWidth - labelWidth - 5, height);

        ComponentContainer recipientPanel = new ComponentContainer();
        recipientPanel.setBounds(0, 0, TextUtil.resources.screenWidth, height);
        recipientPanel.addChild(recipientLabel);
        recipientPanel.addChild(recipientField);
        // Rows sit at y = 0, height and 2 * height in the container. Title and body children use y
        // = 0 inside their own row panels.
        super.container.addChild(recipientPanel); //--- 收件人面板总加入到form;
        currentY += height;

        //--- 标题面板
        ComponentContainer titlePanel = new ComponentContainer();
        titlePanel.setBounds(0, currentY, TextUtil.resources.screenWidth, height);

        ScrollLabel titleLabel = new ScrollLabel("标题:");
        labelWidth = spaceWidth * 2 + TextUtil.getFont(titleLabel.state)
                .stringWidth("标题:");

        titleLabel.setBounds(5, 0, labelWidth, height);
        titlePanel.addChild(titleLabel);
        titleField = new InputField("", "输入");
        titleField.setMode(0);
        titleField.setMaxLength(20);
        titleField.setInputMode(6);

        titleField.setBounds(5 + labelWidth, 0, TextUtil.resources.screenWidth - 5 - labelWidth, height);
        titlePanel.addChild(titleField);
        super.container.addChild(titlePanel);
        currentY += height;

        ComponentContainer bodyPanel = new ComponentContainer();
        bodyPanel.setBounds(0, currentY, TextUtil.resources.screenWidth, height);

        ScrollLabel bodyLabel = new ScrollLabel("说明文字:");
        labelWidth = spaceWidth * 2 + TextUtil.getFont(bodyLabel.state)
                .stringWidth("说明文字:");

        bodyLabel.setBounds(5, 0, labelWidth, height);
        bodyPanel.addChild(bodyLabel);

        bodyField = new InputField("", "输入");
        bodyField.setMaxLength(20);
        bodyField.setInputMode(6);
        bodyField.setBounds(5 + labelWidth, 0, TextUtil.resources.screenWidth - labelWidth - 5, height);
        bodyPanel.addChild(bodyField);
        super.container.addChild(bodyPanel);

        //--- 图片预览，占用面板剩余空间
        super.container.addChild(imagePanel);
        imageX = 0;
        currentY += height;
        imageAreaWidth = TextUtil.resources.screenWidth;
        imageHeight = super.container.height - currentY;
        imagePanel.setBounds(imageX, currentY, imageAreaWidth, imageHeight);
    }

    //--- 删除收件人输入框
    public final void removeRecipientField() {
        super.container.removeChild(this.recipientField);
    }
    //--- 加载图片预览
    public final void setImage(Image image) {
        sourceImage = image;
        Image imageAdjusted = sourceImage;
        //--- 根据面板大小，设置图片适配大小
        if (imagePanel.height < sourceImage.getHeight()) {
            int proportionalWidth = sourceImage.getWidth() * imageHeight / sourceImage.getHeight();
            imageAdjusted = MapView.scaleImage(sourceImage, proportionalWidth, imageHeight);
        }
        //--- 保证图片居中
        imageX= (imagePanel.width - imageAdjusted.getWidth()) / 2;
        imagePanel.setImage(imageAdjusted);
        imagePanel.setBounds(imageX, currentY + (imagePanel.height - imageAdjusted.getHeight())/2, imageAreaWidth, imageHeight);
    }

    // 裁取图片中间部分
    public final void createThumbnail() {
        setImage(Image.createImage(sourceImage, sourceImage.getWidth()/7, sourceImage.getHeight()/7,
                sourceImage.getWidth()*5/7, sourceImage.getHeight()*5/7, 0));
    }

    /**
     * Null or empty input is ignored. A ';' is inserted only when the field holds non-blank text
     * without a trailing ';'.
     */
    public final void appendRecipient(String recipient) {
        if (recipient == null || recipient.length() == 0) {
            return;
        }
        //--- 生成多个收件人分隔符
        String phoneNumbers;
        if (recipientField.getText().endsWith(";") || recipientField.getText().trim().length() == 0) {
            phoneNumbers = recipientField.getText() + recipient;
        } else {
            phoneNumbers = recipientField.getText() + ";" + recipient;
        }
        recipientField.setText(phoneNumbers);
    }

    // 匹配一个或多个号码
    public final boolean collectNumbers(Vector phoneNumbers) {
        String text = recipientField.getText();
        text = text.trim();

        if (text.length() < (3 + 8)) {
            return false;
        }

        //--- 按分隔符逐个解析
        int index;
        // Each ';'-terminated segment must parse, so an empty segment from ";;" fails the whole
        // list.
        while ((index = text.indexOf(';')) != -1) {
            String subString = text.substring(0, index);
            String number = MessageForm.parseNumber(subString);
            if (number == null) {
                return false;
            }
            if (phoneNumbers != null) {
                phoneNumbers.addElement(number);
            }
            text = text.substring(index + 1);
        }
        if (text.length() != 0) {//--- 最后一个号码，若不符合也不添加，直接返回false
            text = text.trim();
            // The last entry needs its full prefix plus 11 digits: at least 14 characters after
            // "+86" and at least 12 after "+".
            if (text.startsWith("+86") && text.length() < 14) {
                return false;
            }
            if (text.startsWith("+") && text.length() < 12) {
                return false;
            }
            String number = MessageForm.parseNumber(text);
            if (number == null) {
                return false;
            }
            if (phoneNumbers != null) {
                phoneNumbers.addElement(number);
            }
        }
        return true;
    }

    //--- 得到收件人
    public final Vector getRecipients() {
        // Returns null when any entry is invalid.
        Vector phoneNumbers = new Vector(3);

        if (collectNumbers(phoneNumbers)) {
            return phoneNumbers;
        }
        return null;
    }

    //--- 得到标题文字
    public final String getSubject() {
        return titleField.getText();
    }

    //--- 得到主体文字
    public final String getBody() {
        return bodyField.getText();
    }

    //--- 提取11位号码，可带"+86"或"+"前缀
    private static String parseNumber(String phoneNumber) {

        if (phoneNumber == null || phoneNumber.trim().length() < 3 + 8) {
            return null;
        }
        phoneNumber = phoneNumber.trim();

        int i = 0;
        if (phoneNumber.startsWith("+86")) {
            i = 3;
        } else if (phoneNumber.startsWith("+")) {
            i = 1;
        }
        char[] allowed = phoneNumber.toCharArray();
        if (allowed.length < (11 + i)) {
            return null;
        }
        for (int j = i; j < (i + 11); j++) {
            if (!Character.isDigit(allowed[j])) {
                return null;
            }
        }
        if (allowed.length > (i + 11) && Character.isDigit(allowed[i + 11])) {
            return null;
        }
        return phoneNumber.substring(i, i + 11);
    }
}
