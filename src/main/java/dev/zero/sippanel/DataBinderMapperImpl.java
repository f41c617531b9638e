/*
 * Resolves data-binding classes for one layout, vip_skin_item. getDataBinder turns a layout
 * resource id into a local id through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag and
 * builds a VipSkinItemBindingImpl. getLayoutId maps the same tag string back to the layout id.
 * convertBrIdToString names the one variable id, and collectDependencies supplies two further
 * mappers.
 */
package dev.zero.sippanel;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import dev.zero.sippanel.databinding.VipSkinItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids must be above zero, because SparseIntArray.get yields 0 for an absent key and 0
   * therefore means "not handled here".
   */
  private static final int LAYOUT_VIPSKINITEM = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vip_skin_item, LAYOUT_VIPSKINITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For any layout other than vip_skin_item this is 0, so the method falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_VIPSKINITEM: {
          // The tag must match exactly; a known layout with a different tag fails loudly instead
          // of returning null.
          if ("layout/vip_skin_item_0".equals(tag)) {
            return new VipSkinItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for vip_skin_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // No case here builds a binding from several root views, so a known layout still yields null
    // once its first view has a tag.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A tag other than "layout/vip_skin_item_0" gives 0, as does null above.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 16 has a name; every other id maps to null.
    return localId == BR.imgUrl ? "imgUrl" : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new dev.zero.io.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: Java initializes sKeys on first use, so the map is built only when getLayoutId
   * first reads it.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/vip_skin_item_0", R.layout.vip_skin_item);
    }
  }
}
