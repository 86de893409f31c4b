// Stand-in for GSYVideoPlayer's VideoOptionModel (com.shuyu.gsyvideoplayer), a video renderer: one player option (category, name, value).
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {

    public static final int VALUE_TYPE_INT = 0;
    public static final int VALUE_TYPE_STRING = 1;

    private final int category;
    private final String name;
    private final int valueType;
    private String valueString;
    private int valueInt;

    public VideoOptionModel(int category, String name, String valueString) {
        this.category = category;
        this.name = name;
        this.valueString = valueString;
        this.valueType = VALUE_TYPE_STRING;
    }

    public VideoOptionModel(int category, String name, int valueInt) {
        this.category = category;
        this.name = name;
        this.valueInt = valueInt;
        this.valueType = VALUE_TYPE_INT;
    }

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public int getValueType() {
        return valueType;
    }

    public String getValueString() {
        return valueString;
    }

    public int getValueInt() {
        return valueInt;
    }
}
