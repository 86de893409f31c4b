/*
 * Adds the single "login" group route to a caller-supplied map, mapping its path to a RouteMeta
 * for the login activity.
 */
package com.alibaba.android.arouter.routes;

import cn.com.dratavo.b_module_login.ui.fragment.LoginFragmentActivity;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$login implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Map.put replaces any entry already stored under this key.
    atlas.put("/login/LoginActivity", RouteMeta.build(RouteType.ACTIVITY, LoginFragmentActivity.class, "/login/loginactivity", "login", null, -1, Integer.MIN_VALUE));
  }
}
