/*
 * Fills an ARouter route table with one activity route in the "videotempt" group, mapping a path
 * to a RouteMeta for PreviewTemptActivity that declares one parameter.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.galrilia.dzxc.ui.activity.PreviewTemptActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$videotempt implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The inline HashMap declares the single parameter "list_data" with its type code; the map key
    // keeps capitals while the path stored in RouteMeta is lower case.
    atlas.put("/videotempt/PreviewTemptActivity", RouteMeta.build(RouteType.ACTIVITY, PreviewTemptActivity.class, "/videotempt/previewtemptactivity", "videotempt", new HashMap<String, Integer>() {{put("list_data", 9); }}, -1, Integer.MIN_VALUE));
  }
}
