/*
 * Builds the event detail drawer rows from eventMenuObj items, showing each entry's name and an
 * icon loaded from its icon field. The default_image resource is passed to the loader. The color
 * code and the image loader are static, so the latest instance sets them for all instances.
 * getView never changes the "new" badge view, so it keeps whatever visibility the drawer_list_item
 * layout gives it.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter for the event menu items of the event detail drawer.
 */
class EventDetailDrawerListAdapter_v2 extends BaseAdapter {
  private static ImageLoader imageLoader;
  private static String colorCode;
  private Context mContext;
  private ArrayList<LocalVariable_V2.eventMenuObj> navDrawerItems;
  FragmentActivity activity;

  EventDetailDrawerListAdapter_v2(Context context, ArrayList<LocalVariable_V2.eventMenuObj> navDrawerItems, String
          colorCode, FragmentActivity activity) {
    mContext = context;
    this.navDrawerItems = navDrawerItems;
    this.colorCode = colorCode;
    imageLoader = new ImageLoader(context);
    this.activity = activity;
  }

  @Override
  public int getCount() {
    return navDrawerItems.size();
  }

  @Override
  public Object getItem(int position) {
    return navDrawerItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      // The inflater comes from the stored activity, while the image loader below uses mContext.
      LayoutInflater mInflater = (LayoutInflater) activity
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = mInflater.inflate(R.layout.drawer_list_item, null);
    }

    ImageView imgIcon = convertView.findViewById(R.id.drawer_icon);
    TextView txtTitle = convertView.findViewById(R.id.drawer_text);
    ImageView imgNewIcon = convertView.findViewById(R.id.drawer_new_icon);

    // Every item goes through the image loader; nothing here chooses a local drawable the way the
    // other drawer adapter does.
    imageLoader.DisplayIcon(navDrawerItems.get(position).icon, imgIcon, 100, R.drawable.default_image, mContext);

    txtTitle.setText(navDrawerItems.get(position).name);

    return convertView;
  }

  /**
   * Same tint rule as the other drawer adapter: the literal text "null" gives forest_green, and
   * any other value is parsed as a color string.
   */
  private static Drawable setTint(int ress, Context mContext) {
    Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(mContext, ress));
    if (!colorCode.equals("null")) {
      DrawableCompat.setTint(drawable, Color.parseColor(colorCode));
    } else {
      DrawableCompat.setTint(drawable, ContextCompat.getColor(mContext, R.color.forest_green));
    }
    return drawable;
  }
}
