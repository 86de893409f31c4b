/*
 * Adds the two activity routes of the "app" group to a caller-supplied map, one RouteMeta per path
 * key.
 */
package com.alibaba.android.arouter.routes;

import cn.com.dratavo.smarthomeworkforstudent.ui.LaunchActivity;
import cn.com.dratavo.smarthomeworkforstudent.ui.ProtocolActivity;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key keeps its mixed case, while the path stored inside the RouteMeta is lowercased.
    // The "app" group matches the key's first segment, and no parameter map is given.
    atlas.put("/app/LauncherActivity", RouteMeta.build(RouteType.ACTIVITY, LaunchActivity.class, "/app/launcheractivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/ProtocolActivity", RouteMeta.build(RouteType.ACTIVITY, ProtocolActivity.class, "/app/protocolactivity", "app", null, -1, Integer.MIN_VALUE));
  }
}
