/*
 * Resolves layout resource ids to their generated data-binding classes in two steps:
 * sparseLayoutIds turns a layout id into a local index from 1 to 13, then the switch checks the
 * root view's tag string and builds the matching binding. getLayoutId runs the reverse direction,
 * from tag string back to layout id, through InnerLayoutIdLookup, and convertBrIdToString maps
 * binding variable ids to names through InnerBrLookup. Unknown layouts yield null or 0 rather than
 * an error, while a known layout with a missing or mismatched tag throws. collectDependencies adds
 * the base adapters mapper to the set consulted.
 */
package com.pa.modelreleaseapp;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.pa.modelreleaseapp.databinding.ContactFormBindingImpl;
import com.pa.modelreleaseapp.databinding.ContactsBinding;
import com.pa.modelreleaseapp.databinding.CreateReleaseBinding;
import com.pa.modelreleaseapp.databinding.CreationBindingImpl;
import com.pa.modelreleaseapp.databinding.DrawerBindingImpl;
import com.pa.modelreleaseapp.databinding.EventsBindingImpl;
import com.pa.modelreleaseapp.databinding.LicensesBindingImpl;
import com.pa.modelreleaseapp.databinding.PdfReleaseBindingImpl;
import com.pa.modelreleaseapp.databinding.PickContactsBinding;
import com.pa.modelreleaseapp.databinding.ProfileBinding;
import com.pa.modelreleaseapp.databinding.ReleasesBinding;
import com.pa.modelreleaseapp.databinding.TabsBindingImpl;
import com.pa.modelreleaseapp.databinding.TemplateFormBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * SparseIntArray.get returns 0 for a missing key, so the local indices start at 1 and 0 means
   * the layout is not handled here.
   */
  private static final SparseIntArray sparseLayoutIds;
  static {
    sparseLayoutIds = new SparseIntArray(13);
    sparseLayoutIds.put(R.layout.about_layout, 1);
    sparseLayoutIds.put(R.layout.activity_creation, 2);
    sparseLayoutIds.put(R.layout.activity_main, 3);
    sparseLayoutIds.put(R.layout.activity_pdf_view, 4);
    sparseLayoutIds.put(R.layout.activity_session_manager, 5);
    sparseLayoutIds.put(R.layout.content_main, 6);
    sparseLayoutIds.put(R.layout.fragment_contact_details, 7);
    sparseLayoutIds.put(R.layout.fragment_contacts, 8);
    sparseLayoutIds.put(R.layout.fragment_create_release, 9);
    sparseLayoutIds.put(R.layout.fragment_edit_template, 10);
    sparseLayoutIds.put(R.layout.fragment_home, 11);
    sparseLayoutIds.put(R.layout.fragment_pick_contacts, 12);
    sparseLayoutIds.put(R.layout.fragment_profile, 13);
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Example: R.layout.activity_creation maps to 2, selecting the CreationBindingImpl case; any
    // layout absent from the table gives 0 and falls through to return null.
    int localizedLayoutId = sparseLayoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Case numbers must stay in step with the values put in the static block; the binding class
      // names do not follow the layout names, e.g. about_layout builds LicensesBindingImpl.
      switch(localizedLayoutId) {
        case  1: {
          // Calling equals on the literal means any tag that is not this exact string, including a
          // non-String object, fails the check and reaches the throw.
          if ("layout/about_layout_0".equals(tag)) {
            return new LicensesBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for about_layout is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_creation_0".equals(tag)) {
            return new CreationBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_creation is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_main_0".equals(tag)) {
            return new DrawerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/activity_pdf_view_0".equals(tag)) {
            return new PdfReleaseBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_pdf_view is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/activity_session_manager_0".equals(tag)) {
            return new EventsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_session_manager is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/content_main_0".equals(tag)) {
            return new TabsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for content_main is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/fragment_contact_details_0".equals(tag)) {
            return new ContactFormBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contact_details is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/fragment_contacts_0".equals(tag)) {
            return new ContactsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contacts is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/fragment_create_release_0".equals(tag)) {
            return new CreateReleaseBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_create_release is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/fragment_edit_template_0".equals(tag)) {
            return new TemplateFormBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_template is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/fragment_home_0".equals(tag)) {
            return new ReleasesBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/fragment_pick_contacts_0".equals(tag)) {
            return new PickContactsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pick_contacts is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/fragment_profile_0".equals(tag)) {
            return new ProfileBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array yields null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = sparseLayoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and no case here builds a binding from an array, so
      // this overload returns null after the check even for known layouts.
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
      // 0 is the not-found answer, matching what an unknown tag returns below.
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw, so the null check turns an unknown tag into 0.
    return tmpVal == null ? 0 : tmpVal;
  }
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0 and 1.
    return InnerBrLookup.sKeys.get(localId);
  }
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Fully qualified because the dependency shares this class's simple name.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);
    static {
      // Id 0 is the data-binding name for all properties at once; 1 is the colors variable.
      sKeys.put(0, "_all");
      sKeys.put(1, "colors");
    }
  }
  private static class InnerLayoutIdLookup {
    /**
     * Keys are the same tag strings the switch in getDataBinder checks, each ending in _0, so the
     * two tables must be edited together.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);
    static {
      sKeys.put("layout/about_layout_0", R.layout.about_layout);
      sKeys.put("layout/activity_creation_0", R.layout.activity_creation);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_pdf_view_0", R.layout.activity_pdf_view);
      sKeys.put("layout/activity_session_manager_0", R.layout.activity_session_manager);
      sKeys.put("layout/content_main_0", R.layout.content_main);
      sKeys.put("layout/fragment_contact_details_0", R.layout.fragment_contact_details);
      sKeys.put("layout/fragment_contacts_0", R.layout.fragment_contacts);
      sKeys.put("layout/fragment_create_release_0", R.layout.fragment_create_release);
      sKeys.put("layout/fragment_edit_template_0", R.layout.fragment_edit_template);
      sKeys.put("layout/fragment_home_0", R.layout.fragment_home);
      sKeys.put("layout/fragment_pick_contacts_0", R.layout.fragment_pick_contacts);
      sKeys.put("layout/fragment_profile_0", R.layout.fragment_profile);
    }
  }
}
