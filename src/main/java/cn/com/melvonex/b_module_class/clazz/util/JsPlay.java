/*
 * Turns JSON strings into media screens. Each static method parses its JSON into one of the nested
 * beans and returns silently when parsing yields null. It then opens the image previewer, the
 * routed video player, or DotPlayActivity, each given a list or URL and, for the list screens, a
 * start index. The nested classes mirror the JSON shapes these methods read.
 */
package cn.com.melvonex.b_module_class.clazz.util;

import android.app.Activity;

import cn.com.melvonex.b_module_class.clazz.ui.dot.DotPlayActivity;
import cn.com.dratavo.a_common.app.util.GsonUtils;
import cn.com.dratavo.a_common.data.clazz.DotMatrixPlayerItemBean;
import cn.com.dratavo.a_common.data.clazz.ImageItem;
import cn.com.dratavo.a_common.ui.base.ImagePreViewActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc 播放媒资的桥接类
 */
public class JsPlay {


    public static void toPlayImageList(final Activity activity, String json){
        JsImageBean bean = GsonUtils.INSTANCE.jsonToBean(json, JsImageBean.class);
        if (bean == null){
            return;
        }

        ArrayList<String> urls = new ArrayList<>();
        ArrayList<ImageItem> images = new ArrayList<>();

        // The null test on pics sits in the loop condition, so a missing pics array gives empty
        // lists instead of an exception.
        for (int i = 0; bean.getPics() != null && i < bean.getPics().size(); i++){
            ImageItem imageItem = new ImageItem();
            imageItem.path = bean.getPics().get(i).fileUrl;
            imageItem.setFileStatus(bean.getPics().get(i).fileStatus);
            images.add(imageItem);
            urls.add(imageItem.path);
        }

        // Only the URL strings reach the previewer; defaultIndex picks the first picture shown,
        // e.g. 2 opens the third URL.
        ImagePreViewActivity.Companion.launch(activity, urls, bean.defaultIndex);
    }

    public static void toPlayVideo(final Activity activity, String json){
        JsVideoBean bean = GsonUtils.INSTANCE.jsonToBean(json, JsVideoBean.class);
        if (bean == null){
            return;
        }

        // Navigation goes by route path; the target screen has to read the extras under exactly
        // the keys "title" and "url".
        ARouter.getInstance().build("/mine/WeiPlayActivity")
                .withString("title", bean.fileName)
                .withString("url", bean.fileUrl).navigation();
    }

    public static void toPlayDotMatrix(final Activity activity, String json){
        DotMatrixPlayerItemBean bean = GsonUtils.INSTANCE.jsonToBean(json, DotMatrixPlayerItemBean.class);
        if (bean == null){
            return;
        }
        // A single item is wrapped in a one-element list and started at index 0, so
        // DotPlayActivity is always launched through its list-based entry.
        ArrayList<DotMatrixPlayerItemBean> list = new ArrayList<DotMatrixPlayerItemBean>();
        list.add(bean);
        DotPlayActivity.Companion.launch(activity, list, 0);
    }

    public static void toPlayDotMatrixList(final Activity activity, String json){
        JsDotMatrixBean bean = GsonUtils.INSTANCE.jsonToBean(json, JsDotMatrixBean.class);
        if (bean == null){
            return;
        }
        // getDotmatrixList never returns null, so a missing array launches with an empty list;
        // defaultIndex is passed as given, and in the sample JSON, 1 starts at the second item.
        DotPlayActivity.Companion.launch(activity, bean.getDotmatrixList(), bean.defaultIndex);

    }

    /**
     * Holds index, sum and title as strings; nothing here converts them to numbers.
     */
    public class JsTitleBean{

        public String index;
        public String sum;
        public String title;
    }

    public class JsImageBean{

        /**
         * pics : [{"fileStatus":1,"fileUrl":"https...0016.png","height":0,"viewLeft":0,"viewTop":0,"width":0}]
         * defaultIndex : 0
         */

        private List<PicsBean> pics;
        /**
         * Position in pics of the picture to show first.
         */
        public int defaultIndex;

        public List<PicsBean> getPics() {
            return pics;
        }

        /**
         * toPlayImageList reads only fileUrl and fileStatus from each entry; the size and view
         * offset fields are carried along but not read in this class.
         */
        public class PicsBean {
            /**
             * fileStatus : 1
             * fileUrl : https...0016.png
             * height : 0
             * viewLeft : 0
             * viewTop : 0
             * width : 0
             */

            public int fileStatus;
            public String fileUrl;
            public int height;
            public int viewLeft;
            public int viewTop;
            public int width;
        }
    }

    public class JsVideoBean{

        /**
         * fileName : 02088_02.08_学科项目开发规划_视频01.mp4
         * fileUrl : https...4/123.mp4
         */

        public String fileName;
        public String fileUrl;
    }

    public class JsDotMatrixBean{

        /**
         * dotmatrixList : [{"content":"111111111111114444444444444444444444","duration":3},{"duration":4,"fileurl":"https://...F26728655..."}]
         * defaultIndex : 1
         */

        public int defaultIndex;
        private ArrayList<DotMatrixPlayerItemBean> dotmatrixList;

        /**
         * The empty list is created once and stored, so later calls return the same instance
         * rather than a new one each time.
         */
        public ArrayList<DotMatrixPlayerItemBean> getDotmatrixList() {

            if (dotmatrixList == null){
                dotmatrixList = new ArrayList<>();
            }

            return dotmatrixList;
        }
    }

}
