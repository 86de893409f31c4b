/*
 * Adds the homework group's single route, whose path opens HomeworkSingleDetailActivity.
 */
package com.alibaba.android.arouter.routes;

import cn.com.dratavo.b_module_home.ui.HomeworkSingleDetailActivity;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$homework implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Lookup uses the mixed-case key, while the stored RouteMeta path is the lowercase form.
    atlas.put("/homework/HomeworkSingleDetailActivity", RouteMeta.build(RouteType.ACTIVITY, HomeworkSingleDetailActivity.class, "/homework/homeworksingledetailactivity", "homework", null, -1, Integer.MIN_VALUE));
  }
}
