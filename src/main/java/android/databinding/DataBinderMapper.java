/*
 * Maps layout resource ids and view tags to data-binding classes for seven of the app's layouts.
 * getLayoutId turns a root view's tag into a layout id, getDataBinder binds that view with the
 * matching binding class, and convertBrIdToString turns a bindable property id back into its name.
 */
package android.databinding;

class DataBinderMapper  {
  final static int TARGET_MIN_SDK = 16;

  public DataBinderMapper() {}

  /**
   * Returns null for any layout id not listed, so callers must treat null as an unknown layout.
   */
  public android.databinding.ViewDataBinding getDataBinder(
      android.databinding.DataBindingComponent component, android.view.View view, int layoutId) {
    switch(layoutId) {
      case com.android.suitaqu.R.layout.fragment_rengou_info:
        return com.android.suitaqu.databinding.FragmentRengouInfoBinding.bind(view, component);
      case com.android.suitaqu.R.layout.fragment_rengou_info2:
        return com.android.suitaqu.databinding.FragmentRengouInfo2Binding.bind(view, component);
      case com.android.suitaqu.R.layout.listitem_common:
        return com.android.suitaqu.databinding.ListitemCommonBinding.bind(view, component);
      case com.android.suitaqu.R.layout.listitem_map_choice:
        return com.android.suitaqu.databinding.ListitemMapChoiceBinding.bind(view, component);
      case com.android.suitaqu.R.layout.listitem_my_map:
        return com.android.suitaqu.databinding.ListitemMyMapBinding.bind(view, component);
      case com.android.suitaqu.R.layout.listitem_search_rst:
        return com.android.suitaqu.databinding.ListitemSearchRstBinding.bind(view, component);
      case com.android.suitaqu.R.layout.listitem_zhibo:
        return com.android.suitaqu.databinding.ListitemZhiboBinding.bind(view, component);
    }
    return null;
  }
  /**
   * The overload for several root views returns null for every layout id, so no layout is bound
   * through this path.
   */
  android.databinding.ViewDataBinding getDataBinder(
      android.databinding.DataBindingComponent component, android.view.View[] views, int layoutId) {
    return null;
  }

  /**
   * Tags of the form layout/<name>_0 map to layout ids, and a null or unmatched tag gives 0.
   */
  int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The hash narrows the tag to one candidate, and each case still compares the full string with
    // equals because different tags can share a hash; a colliding tag breaks out and returns 0.
    final int code = tag.hashCode();
    switch(code) {
      case -1290638096: {
        if(tag.equals("layout/listitem_zhibo_0")) {
          return com.android.suitaqu.R.layout.listitem_zhibo;
        }
        break;
      }
      case -742757627: {
        if(tag.equals("layout/listitem_common_0")) {
          return com.android.suitaqu.R.layout.listitem_common;
        }
        break;
      }
      case -610644509: {
        if(tag.equals("layout/listitem_my_map_0")) {
          return com.android.suitaqu.R.layout.listitem_my_map;
        }
        break;
      }
      case -100714318: {
        if(tag.equals("layout/fragment_rengou_info2_0")) {
          return com.android.suitaqu.R.layout.fragment_rengou_info2;
        }
        break;
      }
      case 550941826: {
        if(tag.equals("layout/fragment_rengou_info_0")) {
          return com.android.suitaqu.R.layout.fragment_rengou_info;
        }
        break;
      }
      case 923541566: {
        if(tag.equals("layout/listitem_map_choice_0")) {
          return com.android.suitaqu.R.layout.listitem_map_choice;
        }
        break;
      }
      case 1321742230: {
        if(tag.equals("layout/listitem_search_rst_0")) {
          return com.android.suitaqu.R.layout.listitem_search_rst;
        }
        break;
      }
    }
    return 0;
  }
  /**
   * Ids outside the table return null instead of throwing; inside it the index lines up with the
   * BR constants, so id 4 gives "map".
   */
  String convertBrIdToString(int id) {
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
        return null;
    }
    return InnerBrLookup.sKeys[id];
  }
  private static class InnerBrLookup {
    /**
     * Order must match the BR constant values, because the id is used directly as the index.
     */
    static String[] sKeys = new String[] {
      "_all",
      "common",
      "info",
      "jingqu",
      "map",
      "video"};
  }
}
