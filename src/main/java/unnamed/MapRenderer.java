/*
 * Draws map markers and a scale bar through one shared MapRenderer onto MIDP Graphics. drawItem
 * picks an image for each marker code. Some images are loaded on every call and others are kept in
 * fields after the first successful load. The image is drawn at the marker's first two data
 * values, with a boxed text label beside or above it when the marker has one. For code 0 with
 * non-zero flags it instead rotates the image by bilinear sampling into the pixels buffer and
 * draws that with drawRGB, and code 10 hands off to drawSprite, which fills a circle outline
 * cached in ImageRegistry. drawScaleBar converts a raw distance into the preferred unit, rounds it
 * to a tier value and scales the bar length to match.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 地图渲染单例，负责缓存并绘制各种图片、图形与文字标签，同时处理图片像素变换
public final class MapRenderer {
    /**
     * Size of the rotation buffers. The initial 13 is replaced by the base image's width and
     * height on each rotated draw, before the buffers are allocated.
     */
    public int imageWidth = 0xD;
    public int imageHeight = 0xD;
    /**
     * Images for codes 1, 3, 4, 8 and 9 are kept after the first non-null load; a null load is
     * retried on the next draw.
     */
    public Image cachedImage1 = null;
    public Image cachedImage3 = null;
    public Image cachedImage4 = null;
    public Image cachedImage8 = null;
    public Image cachedImage9 = null;
    /**
     * All four fonts use the proportional face (64). Indices 0 and 2 are bold, 1 and 3 are plain,
     * and the last two use the small size (8) instead of medium (0). Index 3 serves both the
     * marker labels and the scale bar.
     */
    public static Font[] fonts = {
        Font.getFont(0x40, 1, 0),
        Font.getFont(0x40, 0, 0),
        Font.getFont(0x40, 1, 8),
        Font.getFont(0x40, 0, 8)
    };
    // 单例实例
    private static MapRenderer instance = new MapRenderer();
    // 精灵缓存键
    private static final Object cacheKey = new Object();
    /**
     * Rotation output and unrotated source ARGB, each imageWidth*imageHeight long. They are
     * allocated and filled from the image only on the first rotated draw, so later draws reuse the
     * first image's pixels.
     */
    public int[] pixels = null;
    public int[] sourcePixels = null;
    /**
     * Scratch arrays for the four bilinear neighbours and their weights, reused for every pixel so
     * no arrays are allocated inside the loop.
     */
    public int[] samplePixels = new int[4];
    public int[] sampleWeights = new int[4];
    /**
     * Angle whose result is currently held in pixels; rotatePixels skips all work when the
     * normalised angle matches it.
     */
    public int lastAngle = 0;

    /**
     * Returns the font typed as Object, so callers cast it back to Font.
     */
    private static Object getFont(int index) {
        return fonts[index];
    }

    public static MapRenderer getInstance() {
        return instance;
    }

    private MapRenderer() {}

    // 返回字体表中的最后一个字体，作为标签默认字体
    private static Font getDefaultFont() {
        return fonts[fonts.length - 1];
    }

    // 绘制地图元素：按类型选择图片，处理旋转并绘制标签
    public final void drawItem(Object drawTarget, Notifier mapMarker) {
        // The marker's position is data[0], data[1]; the image and label are only drawn when data
        // has at least two entries.
        int[] data = mapMarker.data;
        Graphics graphics = (Graphics) drawTarget;
        Image currentImage = null;
        switch (mapMarker.code) {
            case 0:
                currentImage = ImageRegistry.loadImage(TextUtil.imageIds.baseImageId);
                // A non-zero flags value is used as the rotation angle. This path returns early,
                // so a rotated marker gets no label, and any exception just skips the marker.
                if (mapMarker.flags != 0 && currentImage != null) {
                    try {
                        imageWidth = currentImage.getWidth();
                        imageHeight = currentImage.getHeight();
                        if (pixels == null) {
                            pixels = new int[imageWidth * imageHeight];
                            sourcePixels = new int[imageWidth * imageHeight];
                            currentImage.getRGB(sourcePixels, 0, currentImage.getWidth(), 0, 0, currentImage.getWidth(),
                                    currentImage.getHeight());
                        }
                        rotatePixels(mapMarker.flags, pixels);
                        // With processAlpha true, the image is centred on the marker: for a
                        // 13-wide image the left edge is data[0]-6.
                        graphics.drawRGB(pixels, 0, imageWidth, data[0] - (imageWidth / 2),
                                data[1] - (imageHeight / 2), imageWidth, imageHeight, true);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                break;
            case 2:
                // Codes 0, 2, 6 and 7 ask ImageRegistry on every call instead of keeping the image
                // in a field.
                currentImage = ImageRegistry.loadImage(TextUtil.imageIds.imageId2);
                break;
            case 6:
                currentImage = ImageRegistry.loadImage(TextUtil.imageIds.imageId6);
                break;
            case 7:
                currentImage = ImageRegistry.loadImage(TextUtil.imageIds.imageId7);
                break;
            case 1:
                if (cachedImage1 == null) {
                    cachedImage1 = ImageRegistry.loadImage(TextUtil.imageIds.imageId1);
                }
                currentImage = cachedImage1;
                break;
            case 3:
                if (cachedImage3 == null) {
                    cachedImage3 = ImageRegistry.loadImage(TextUtil.imageIds.imageId3);
                }
                currentImage = cachedImage3;
                break;
            case 4:
                if (cachedImage4 == null) {
                    cachedImage4 = ImageRegistry.loadImage(TextUtil.imageIds.imageId4);
                }
                currentImage = cachedImage4;
                break;
            case 9:
                if (null == cachedImage9) {
                    cachedImage9 = ImageRegistry.loadImage(TextUtil.imageIds.imageId9);
                }
                currentImage = cachedImage9;
                break;
            case 10:
                // Code 10 draws a filled circle and leaves currentImage null, so the image and
                // label step below does nothing for it; unlisted codes also draw nothing.
                drawSprite(graphics, mapMarker);
                break;
            case 8:
                if (null == cachedImage8) {
                    cachedImage8 = ImageRegistry.loadImage(TextUtil.imageIds.imageId8);
                }
                currentImage = cachedImage8;
                break;
        }
        if (currentImage != null && data != null && data.length >= 2) {
            // type is the drawImage anchor and also chooses the label layout below.
            graphics.drawImage(currentImage, data[0], data[1], mapMarker.type);
            if (mapMarker.label != null && mapMarker.label.length() > 0) {
                Font textFont = getDefaultFont();
                int fontHeight = textFont.getHeight();
                int textWidth = textFont.stringWidth(mapMarker.label);
                graphics.setColor(0);
                // 36 is BOTTOM|LEFT (32+4). Other anchors get a box starting half the image width
                // right of data[0] and vertically centred on data[1]. Anchor 36 gets a box ending
                // at the image top, with its left edge at data[0].
                if (mapMarker.type != 36) {
                    graphics.setColor(16777164);
                    // The box is the text width plus 4, so the string, drawn 2 px in, has a margin
                    // on both sides.
                    graphics.fillRect(data[0] + (currentImage.getWidth() >> 1),
                            data[1] - (fontHeight >> 1), textWidth + 4, fontHeight - 2);
                    graphics.setColor(0);
                    graphics.drawRect(data[0] + (currentImage.getWidth() >> 1),
                            data[1] - (fontHeight >> 1), textWidth + 4, fontHeight - 2);
                    // The caller's font is restored after the label so later drawing is
                    // unaffected.
                    Font oldFont = graphics.getFont();
                    graphics.setFont(textFont);
                    graphics.drawString(mapMarker.label, data[0] + (currentImage.getWidth() >> 1) + 2,
                            data[1] - (fontHeight >> 1), 20);
                    graphics.setFont(oldFont);
                } else {
                    graphics.setColor(7854802);
                    graphics.fillRect(data[0], (data[1] - fontHeight) - currentImage.getHeight() - 2,
                            textWidth + 4, fontHeight + 2);
                    graphics.setColor(0);
                    graphics.drawRect(data[0], (data[1] - fontHeight) - currentImage.getHeight() - 2,
                            textWidth + 4, fontHeight + 2);
                    Font oldFont = graphics.getFont();
                    graphics.setFont(textFont);
                    graphics.drawString(mapMarker.label, data[0] + 2,
                            (data[1] - fontHeight) - currentImage.getHeight() - 1, 20);
                    graphics.setFont(oldFont);
                }
            }
        }
    }

    // 使用多边形填充绘制精灵/图形，带错误保护
    private static void drawSprite(Graphics graphics, Notifier mapMarker) {
        try {
            // One CircleOutline is shared by all code-10 markers through cacheKey. It is rebuilt
            // and stored again whenever the radius (left) or centre differs from the cached one,
            // so markers that differ rebuild it in turn.
            CircleOutline sprite = (CircleOutline) ImageRegistry.getValue(cacheKey);
            if (sprite == null || sprite.radius != mapMarker.left ||
                    sprite.centerX != mapMarker.data[0] || sprite.centerY != mapMarker.data[1]) {
                sprite = new CircleOutline((byte) 0,
                        mapMarker.data[0], mapMarker.data[1], mapMarker.left);
                ImageRegistry.putValue(cacheKey, sprite);
            }
            // right is passed straight to fillPolygon. Any Throwable, such as a failed cast or
            // short data, silently skips drawing.
            PolygonFiller.getInstance().fillPolygon(sprite, graphics, mapMarker.right, false, true);
        } catch (Throwable t) {
        }
    }

    // 按角度旋转整幅图像像素，使用双线性插值采样
    private void rotatePixels(int angle, int[] dst) throws Exception {
        // Java's remainder keeps the sign, so -90 stays -90, while 360 becomes 0.
        int normalizedAngle = angle % 360;
        if (normalizedAngle != lastAngle) {
            if (normalizedAngle == 0) {
                // An angle of 0 copies the source unchanged instead of sampling it.
                System.arraycopy(sourcePixels, 0, dst, 0, imageWidth * imageHeight);
                lastAngle = 0;
            } else {
                // Every destination pixel starts as 0x00FFFFFF. Pixels that map outside the
                // source, or whose neighbours are all blank, keep this value and, having zero
                // alpha, are not drawn by drawRGB.
                PixelOps.fillPixels(dst, 0, dst.length, 16777215);
                // The results are used as 16.16 fixed point: adding size<<15 below adds half the
                // size in that format before shifting back by 16.
                int sinValue = FixedMath.sine(normalizedAngle << 8);
                int cosValue = FixedMath.cosine(normalizedAngle << 8);
                int left = 0;
                // x and top are destination offsets from the image centre, starting at -W/2 and
                // -H/2; for a width of 13, -13>>1 is -7.
                int top = -imageHeight >> 1;
                for (int i = 0; i < samplePixels.length; i++) {
                    samplePixels[i] = 0;
                }
                for (int i = 0; i < sampleWeights.length; i++) {
                    sampleWeights[i] = 0;
                }
                for (int h = 0; h < imageHeight; h++) {
                    int x = -imageWidth >> 1;
                    for (int w = 0; w < imageWidth; w++) {
                        // Inverse rotation maps the destination offset back to source space. y
                        // gives the source column and xCoord the source row, both in 16.16.
                        int xCoord = -x * sinValue + top * cosValue;
                        int y = x * cosValue + top * sinValue;
                        // Integer part of the shifted coordinate; for example, with width 13 and y
                        // = 0, (13<<15)>>16 is 6, the centre column.
                        int xIndex = (y + (imageWidth << 15)) >> 16;
                        int yIndex = (xCoord + (imageHeight << 15)) >> 16;
                        // The upper bound is one less than the size so that the neighbours at
                        // index plus one stay in range.
                        if (xIndex < 0 || xIndex >= imageWidth - 1 || yIndex < 0 ||
                                yIndex >= imageHeight - 1) {
                            x++;
                        } else {
                            // Fractional part of the coordinate, reduced from 16 bits to 0..255
                            // for the weights.
                            int dx = ((y + (imageWidth << 15)) & 0xFFFF) >> 8;
                            int dy = ((xCoord + (imageHeight << 15)) & 0xFFFF) >> 8;
                            // A source value of 0 is replaced by 0xFFFFFF, so it counts as blank
                            // in the check below and blends as that colour.
                            samplePixels[0] = sourcePixels[xIndex +
                                    (yIndex * imageWidth)] == 0 ? 16777215 :
                                    sourcePixels[xIndex + (yIndex * imageWidth)];
                            samplePixels[1] = sourcePixels[xIndex + 1 +
                                    (yIndex * imageWidth)] == 0 ? 16777215 :
                                    sourcePixels[xIndex + 1 + (yIndex * imageWidth)];
                            samplePixels[2] = sourcePixels[xIndex + ((1 + yIndex) * imageWidth)] == 0 ?
                                    16777215 : sourcePixels[xIndex + ((1 + yIndex) * imageWidth)];
                            samplePixels[3] = sourcePixels[xIndex + 1 + ((yIndex + 1) * imageWidth)] == 0 ?
                                    16777215 : sourcePixels[xIndex + 1 + ((yIndex + 1) * imageWidth)];
                            // Alpha is the average of the four neighbours' top bytes. Because >>24
                            // sign-extends, an opaque pixel gives -1: four of them sum to -4, >>2
                            // gives -1, and -1<<24 sets alpha to 0xFF.
                            int alphaTotal = ((sourcePixels[xIndex + (yIndex * imageWidth)] >> 24) +
                                    (sourcePixels[xIndex + 1 + (yIndex * imageWidth)] >> 24) +
                                    (sourcePixels[xIndex + ((yIndex + 1) * imageWidth)] >> 24) +
                                    (sourcePixels[xIndex + 1 + ((yIndex + 1) * imageWidth)] >> 24)) >> 2;
                            // If all four neighbours are blank, the destination keeps its fill.
                            if (samplePixels[0] != 16777215 || samplePixels[1] != 16777215 ||
                                    samplePixels[2] != 16777215 || samplePixels[3] != 16777215) {
                                // The bilinear weights sum to 255*255 = 65025; for example, dx =
                                // dy = 128 gives 127*127, 128*127, 127*128 and 128*128.
                                sampleWeights[0] = (255 - dx) * (255 - dy);
                                sampleWeights[1] = dx * (255 - dy);
                                sampleWeights[2] = (255 - dx) * dy;
                                sampleWeights[3] = dx * dy;
                                int red = 0;
                                int green = 0;
                                int blue = 0;
                                for (int i = 0; i < 4; i++) {
                                    int pixelR = (samplePixels[i] >> 16) & 255;
                                    int pixelG = (samplePixels[i] >> 8) & 255;
                                    int pixelB = samplePixels[i] & 255;
                                    red += pixelR * sampleWeights[i];
                                    green += pixelG * sampleWeights[i];
                                    blue += pixelB * sampleWeights[i];
                                }
                                // Shifting by 16 divides each weighted sum by 65536, bringing each
                                // channel back into 0..255.
                                int blendR = (red >> 16) & 255;
                                int blendG = (green >> 16) & 255;
                                int blendB = (blue >> 16) & 255;
                                if (blendR >= 255) {
                                    blendR = 255;
                                }
                                if (blendG >= 255) {
                                    blendG = 255;
                                }
                                if (blendB >= 255) {
                                    blendB = 255;
                                }
                                dst[(h * imageWidth) + w] =
                                        (alphaTotal << 24) + (blendR << 16) + (blendG << 8) + blendB;
                            }
                            x++;
                        }
                    }
                    top++;
                }
                // Remembered so that an unchanged angle on the next draw reuses dst as it is.
                lastAngle = normalizedAngle;
            }
        }
    }

    // 绘制比例尺
    public final void drawScaleBar(Object drawTarget, ItemHandler scaleInfo) {
        int scaleY = MapView.getInstance().height;
        Graphics graphics = (Graphics) drawTarget;
        graphics.setColor(0);
        // Preference entry 1 picks the unit; it indexes the conversion factor and both label
        // tables.
        int unitIndex = LookupTables.prefValues[1];
        long metersPerUnit = UnitFormat.conversionFactors[unitIndex];
        // The product is taken in long before >>13 (division by 8192), so large raw distances do
        // not overflow int.
        long distanceInUnit = ((long) scaleInfo.rawDistance * metersPerUnit) >> 13;
        String unitLabel = UnitFormat.shortDistanceUnits[unitIndex];
        long displayDistance;
        long scalePixels;
        String label;
        if (unitIndex == 0) {
            // Rounds the distance the bar width represents to a tier value; for example, 120 falls
            // below 200 and gives 200, while anything below 30 gives 20.
            displayDistance = (distanceInUnit < 30) ? 20 : ((distanceInUnit < 50L) ? 50 : ((distanceInUnit < 100L) ? 100 : ((distanceInUnit < 200L) ? 200 : ((distanceInUnit < 400L) ? 400 : ((distanceInUnit < 800L) ? 800 : ((distanceInUnit < 2000L) ? 2000 : ((distanceInUnit < 3000L) ? 3000 :
                (distanceInUnit < 6000L ? 6000 : ((distanceInUnit < 15000L) ? 10000 : (distanceInUnit < 25000L ? 20000 : ((distanceInUnit < 50000L) ? 50000 : (distanceInUnit < 150000L ? 100000 :
                    (distanceInUnit < 250000L ? 200000 : (distanceInUnit < 400000L ? 400000 : 800000))))))))))))));
            // The bar length scales pixelWidth by the ratio of tier to actual distance; with
            // pixelWidth 60, 200 over 120 gives 100 px.
            scalePixels = (int)((scaleInfo.pixelWidth * displayDistance) / distanceInUnit);
            // Tiers of 1000 or more are shown in the long unit, so 2000 becomes 2.
            if (displayDistance >= 1000L) {
                displayDistance /= 1000L;
                label = UnitFormat.distanceUnits[unitIndex];
                unitLabel = label;
            }
        }
        else {
            long referenceDistance;
            if (distanceInUnit < 100L) {
                referenceDistance = 50;
            } else if (distanceInUnit < 200L) {
                referenceDistance = 100;
            } else if (distanceInUnit < 500L) {
                referenceDistance = 200;
            } else if (distanceInUnit < 1000L) {
                referenceDistance = 500;
            } else if (distanceInUnit < 2000L) {
                referenceDistance = 1000;
            } else if (distanceInUnit < 3000L) {
                // 2640 is half of 5280, so after the division below it is shown as .5 of the long
                // unit.
                referenceDistance = 2640;
            } else if (distanceInUnit < 5000L) {
                referenceDistance = 5280;
            } else if (distanceInUnit < 10000L) {
                referenceDistance = 10560;
            } else if (distanceInUnit < 20000L) {
                referenceDistance = 21120;
            } else if (distanceInUnit < 40000L) {
                referenceDistance = 42240;
            } else if (distanceInUnit < 80000L) {
                referenceDistance = 84480;
            } else if (distanceInUnit < 160000L) {
                referenceDistance = 168960;
            } else if (distanceInUnit < 320000L) {
                referenceDistance = 337920;
            } else {
                // 超出档位时直接使用实际距离
                referenceDistance = distanceInUnit;
            }
            displayDistance = referenceDistance;
            scalePixels = (int)((scaleInfo.pixelWidth * displayDistance) / distanceInUnit);
            // Above 2000 the value is shown in the long unit by dividing by 5280: 5280 gives 1 and
            // 10560 gives 2.
            if (displayDistance > 2000L) {
                displayDistance /= 5280L;
                label = UnitFormat.distanceUnits[unitIndex];
                unitLabel = label;
                // Only 2640 divides to 0. The suffix becomes .5 plus the unit, and the
                // concatenation below puts the 0 in front, giving 0.5 followed by the unit.
                if (displayDistance == 0L) {
                    label = new StringBuffer().append(".5").append(unitLabel).toString();
                    unitLabel = label;
                }
            }
        }
        label = new StringBuffer().append(displayDistance).append(unitLabel).toString();
        Font scaleFont = (Font)getFont(3);
        int startX = 15;
        scaleFont.stringWidth(label);
        // The bar starts 15 px from the left edge, and the label is placed 3 px past its end.
        int endX = 15 + (int)scalePixels;
        int lineY = scaleY - 7;
        // Draws two 3 px end ticks and a line two pixels thick at lineY and lineY+1.
        graphics.drawLine(startX, lineY - 3, startX, lineY);
        graphics.drawLine(endX, lineY - 3, endX, lineY);
        graphics.drawLine(startX, lineY, endX, lineY);
        graphics.drawLine(startX, lineY + 1, endX, lineY + 1);

        Font oldFont = graphics.getFont();
        graphics.setFont(scaleFont);
        // Anchor 20 is TOP|LEFT, so starting one font height above lineY puts the bottom of the
        // text on the bar.
        graphics.drawString(label, endX + 3, lineY - scaleFont.getHeight(), 20);
        graphics.setFont(oldFont);
    }
}
