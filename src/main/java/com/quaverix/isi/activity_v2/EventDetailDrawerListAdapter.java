/*
 * Builds the rows of the event detail drawer from drawerObj items, each with an icon, a title and
 * a "new" badge. Each row shows either an icon loaded from the item's URL or a local drawable
 * resource tinted with the event color. The color code and the image loader are static fields, so
 * each new instance replaces them for every instance of this adapter, including the static
 * setTint.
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

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter for the items of the event detail drawer menu.
 */
class EventDetailDrawerListAdapter extends BaseAdapter {
  private static ImageLoader imageLoader;
  private static String colorCode;
  private Context mContext;
  private ArrayList<LocalVariable.drawerObj> navDrawerItems;

  EventDetailDrawerListAdapter(Context context, ArrayList<LocalVariable.drawerObj> navDrawerItems, String
          colorCode) {
    mContext = context;
    this.navDrawerItems = navDrawerItems;
    // Writes the static field; the color passed to the most recently built adapter is the one
    // every tint uses.
    this.colorCode = colorCode;
    imageLoader = new ImageLoader(context);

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

    // A recycled row is reused as it is, so every widget below is set again each time and no state
    // carries over from the item the row showed before.
    boolean needsInflate = (convertView == null);
    if (needsInflate) {
      LayoutInflater mInflater = (LayoutInflater) mContext
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = mInflater.inflate(R.layout.drawer_list_item, null);
    }

    ImageView imgIcon = (ImageView) convertView.findViewById(R.id.drawer_icon);
    TextView txtTitle = (TextView) convertView.findViewById(R.id.drawer_text);
    ImageView imgNewIcon = (ImageView) convertView.findViewById(R.id.drawer_new_icon);

    // Items marked isReplaceImage have their icon fetched from their URL, and their drawerIcon
    // resource is passed to the loader. Other items show the local resource with the tint applied.
    if (navDrawerItems.get(position).isReplaceImage) {
      imageLoader.DisplayIcon(navDrawerItems.get(position).URL, imgIcon, 100, navDrawerItems.get(position).drawerIcon,
              mContext);
    } else {
      imgIcon.setImageDrawable(setTint(navDrawerItems.get(position).drawerIcon, mContext));
    }

    txtTitle.setText(navDrawerItems.get(position).drawerTitle);

    // Both branches set the visibility, so a recycled row that showed the badge hides it for items
    // without a new message.
    if (navDrawerItems.get(position).isNewMessage) {
      imgNewIcon.setVisibility(View.VISIBLE);
    } else {
      imgNewIcon.setVisibility(View.GONE);
    }
    return convertView;
  }

  /**
   * Wrapping through DrawableCompat lets the tint work on all API levels. The literal text "null"
   * selects the forest_green resource color; any other value is parsed as a color string.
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
