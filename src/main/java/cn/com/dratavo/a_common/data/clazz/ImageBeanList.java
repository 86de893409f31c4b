/*
 * Serializable holder of one imageList; with no setter or initialiser, the list is null unless
 * deserialization fills it.
 */
package cn.com.dratavo.a_common.data.clazz;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片作答列表 {"imageList":[...]}
 */
public class ImageBeanList implements Serializable {

    private ArrayList<ImageBean> imageList;

    public ArrayList<ImageBean> getImageList() {
        return imageList;
    }

}
