/*
 * Spinner adapter that shows each SpinnerItem as a title plus an optional icon, both in the closed
 * spinner (spinner_title layout) and in the drop-down list (spinner_item layout). Views come from
 * the ThemedSpinnerAdapter helper's inflater, so the theme the spinner passes to
 * setDropDownViewTheme applies to both. A title resource id of 0 selects the item's literal title,
 * and an icon id of 0 or less hides the icon.
 */
package com.jalvanor.scannerpro.control.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.ThemedSpinnerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvanor.scannerpro.R;

import java.util.List;

public class IconSpinnerAdapter extends ArrayAdapter<SpinnerItem> implements ThemedSpinnerAdapter {
  /**
   * Holds the drop-down theme and supplies an inflater that uses it.
   */
  private final Helper helper;
  /**
   * The same list handed to ArrayAdapter; views read rows from it by position, so it has to stay
   * in step with the adapter's data.
   */
  private List<SpinnerItem> items;

  public IconSpinnerAdapter(Context context, List<SpinnerItem> items) {
    super(context, android.R.layout.simple_list_item_1,items);
    this.helper = new Helper(context);
    this.items = items;
  }

  public View getDropDownView(int position, View convertView,
                              ViewGroup parent) {
    View view;
    TextView textView;
    // Inflate the drop down using the helper's LayoutInflater
    LayoutInflater inflater = helper.getDropDownViewInflater();

    // A recycled convertView is reused as is, so the text and icon visibility are both set again
    // below for every position.
    if (convertView == null) {
      view = inflater.inflate(R.layout.spinner_item, parent, false);
    } else {
      view = convertView;
    }

 		textView = (TextView) view.findViewById(android.R.id.text1);
    if (items.get(position).titleResId == 0) {
      textView.setText(items.get(position).title);
    } else {
      textView.setText(items.get(position).titleResId);
    }
    ImageView  imageView = (ImageView) view.findViewById(android.R.id.icon1);
    if (items.get(position).iconResId <= 0) {
      imageView.setVisibility(View.GONE);
    } else {
      imageView.setVisibility(View.VISIBLE);
      imageView.setImageResource(items.get(position).iconResId);
    }
    return view;
  }

  @Override
  public Resources.Theme getDropDownViewTheme() {
    return helper.getDropDownViewTheme();
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    TextView textView;
    // Inflate the drop down using the helper's LayoutInflater
    LayoutInflater inflater = helper.getDropDownViewInflater();

    // The closed spinner also uses the drop-down inflater, so its title view is themed the same
    // way.
    if (convertView == null) {
      view = inflater.inflate(R.layout.spinner_title, parent, false);
    } else {
      view = convertView;
    }

    textView = (TextView) view.findViewById(android.R.id.text1);
    if (items.get(position).titleResId == 0) {
      textView.setText(items.get(position).title);
    } else {
      textView.setText(items.get(position).titleResId);
    }
    ImageView  imageView = (ImageView) view.findViewById(android.R.id.icon1);
    if (items.get(position).iconResId <= 0) {
      imageView.setVisibility(View.GONE);
    } else {
      imageView.setVisibility(View.VISIBLE);
      imageView.setImageResource(items.get(position).iconResId);
    }
    return view;
  }

  @Override
  public void setDropDownViewTheme(Resources.Theme theme) {
    helper.setDropDownViewTheme(theme);
  }
}
