/*
 * Turns a stored image-list string into ImageBean objects. isRemoteImageList looks for an http or
 * https scheme anywhere in the text. parse wraps a bare JSON array in an object so GsonUtils can
 * map it onto ImageBeanList, and every path returns a list, never null.
 */
package cn.com.melvonex.b_module_class.clazz.util;

import android.text.TextUtils;

import cn.com.dratavo.a_common.app.util.GsonUtils;
import cn.com.dratavo.a_common.data.clazz.ImageBean;
import cn.com.dratavo.a_common.data.clazz.ImageBeanList;

import java.util.ArrayList;

public class ImageParseUtil {

    public static boolean isRemoteImageList(String conent){
        if (TextUtils.isEmpty(conent)){
            return false;
        }

        // The check is a plain substring search, so any text that merely contains a URL anywhere
        // also counts as remote.
        return conent.contains("http:") || conent.contains("https:");
    }

    public static ArrayList<ImageBean> parse(String content){
        ImageBeanList imageBeanList= null;
        try {
            if (!TextUtils.isEmpty(content)){
                // The incoming text is expected to be a JSON array; for example [...] becomes
                // {"imageList":[...]}, which matches the ImageBeanList wrapper.
                content = "{\"imageList\":" +  content + "}";
                imageBeanList = GsonUtils.INSTANCE.jsonToBean(content, ImageBeanList.class);
            }

            if (imageBeanList != null && imageBeanList.getImageList() != null){
                return imageBeanList.getImageList();
            }

            return new ArrayList<ImageBean>();
        }catch (Exception e ){
            // Malformed JSON ends here and gives the same empty list as empty input, so callers
            // cannot tell the two apart.
            e.printStackTrace();
            return new ArrayList<ImageBean>();
        }
    }
}
