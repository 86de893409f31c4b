/*
 * Adds the mine group's single route.
 */
package com.alibaba.android.arouter.routes;

import cn.com.dratavo.b_module_mine.ui.wei.VideoPlayActivity;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$mine implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path says WeiPlayActivity, but the class it opens is VideoPlayActivity, so callers must
    // use the path as written.
    atlas.put("/mine/WeiPlayActivity", RouteMeta.build(RouteType.ACTIVITY, VideoPlayActivity.class, "/mine/weiplayactivity", "mine", null, -1, Integer.MIN_VALUE));
  }
}
