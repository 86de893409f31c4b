/*
 * Describes one page for playback: its background image and type, page number, one or several
 * trajectory URLs, orientation, and the width, height, offset and scale used to place strokes on
 * it. Width and height are kept as strings and are read as ints through a parser that falls back
 * to 0. Scale factors that were never set read as 1.
 */
package cn.com.dratavo.a_common.data.clazz;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 播放界面需要的数据Bean
 */
public class DotMatrixPlayerItemBean implements Serializable {

    private String width;
    private String height;
    public int fileType;//文件类型
    /**
     * 背景类型
     */
    public String backgroundType;

    public String backgroundUrl;

    public String page;//页码

    public String trajectoryUrl;

    public ArrayList<String> trajectoryUrls;

    public int landscape;//背景方向，0为横版，1为竖版

    private int xOffset;
    private int yOffset;
    private float xMultiple;
    private float yMultiple;
    public void setHeight(String height) {
        this.height = height;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public String getWidth() {
        return width;
    }

    /**
     * Parses the text as a float and then truncates toward zero, so "12.7" gives 12, while null,
     * empty or non-numeric text gives 0.
     */
    public int getHeightInt() {
        return (int) valueOf(height);
    }

    public int getWidthInt() {
        return (int) valueOf(width);
    }

    public String getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(String backgroundType) {
        this.backgroundType = backgroundType;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getTrajectoryUrl() {
        return trajectoryUrl;
    }

    public void setTrajectoryUrl(String trajectoryUrl) {
        this.trajectoryUrl = trajectoryUrl;
    }

    public boolean isLandscape() {
        // The default 0 makes a new item landscape until setLandscape(1) is called.
        return landscape == 0;
    }

    public void setLandscape(int landscape) {
        this.landscape = landscape;
    }

    public int getxOffset() {
        return xOffset;
    }

    public void setxOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public int getyOffset() {
        return yOffset;
    }

    public void setyOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public float getxMultiple() {
        // A stored 0, which includes the default for a field that was never set, reads as 1 so
        // that an unset scale leaves coordinates unchanged; for example, 0 returns 1 and 1.5
        // returns 1.5.
        return xMultiple == 0f ? 1f : xMultiple;
    }

    public void setxMultiple(float xMultiple) {
        this.xMultiple = xMultiple;
    }

    public float getyMultiple() {
        return yMultiple == 0f ? 1f : yMultiple;
    }

    public void setyMultiple(float yMultiple) {
        this.yMultiple = yMultiple;
    }

    /**
     * Catches every exception, including NullPointerException for a null string and
     * NumberFormatException for bad text, and returns 0 in their place.
     */
    private float valueOf(String num) {
        try {
            return Float.valueOf(num);
        } catch (Exception e) {
            return 0;
        }
    }

    public ArrayList<String> getTrajectoryUrls() {
        // Never returns null, and the created list is kept on the field so additions made through
        // it persist.
        if (trajectoryUrls == null) {
            trajectoryUrls = new ArrayList<>();
        }
        return trajectoryUrls;
    }

    public void setTrajectoryUrls(ArrayList<String> trajectoryUrls) {
        this.trajectoryUrls = trajectoryUrls;
    }
}
