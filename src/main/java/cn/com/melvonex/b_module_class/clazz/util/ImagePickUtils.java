package cn.com.melvonex.b_module_class.clazz.util;

import cn.com.dratavo.a_common.data.clazz.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the answer image lists of a card.
 */
public class ImagePickUtils {

    /**
     * The items of list whose type equals type (1 photo, 4 drawing board); an empty list for null.
     */
    public static List<ImageItem> getImageListByType(ArrayList<ImageItem> list, int type) {
        List<ImageItem> result = new ArrayList<>();
        if (list == null) return result;
        for (ImageItem item : list) {
            // Null items are skipped and order is kept. The result is a new list, so changing it
            // leaves the input unchanged.
            if (item != null && item.type == type) {
                result.add(item);
            }
        }
        return result;
    }
}
