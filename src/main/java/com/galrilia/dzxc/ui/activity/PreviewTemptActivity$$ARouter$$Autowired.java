package com.galrilia.dzxc.ui.activity;

import com.alibaba.android.arouter.facade.template.ISyringe;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

/**
 * The injector ARouter's annotation processor would make for PreviewTemptActivity's
 * {@code @Autowired(name = "list_data")}: ARouter.inject finds it by name and fills the field.
 */
public class PreviewTemptActivity$$ARouter$$Autowired implements ISyringe {
  @Override
  @SuppressWarnings("unchecked")
  public void inject(Object target) {
    PreviewTemptActivity substitute = (PreviewTemptActivity)target;
    // "list_data" is a Serializable extra (type 9 in the route table): the picked photos.
    substitute.mDatas = (ArrayList<LocalMedia>) substitute.getIntent().getSerializableExtra("list_data");
  }
}
