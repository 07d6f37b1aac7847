/*
 * Shows a list of SortModel rows, each a two-view column built in code: a group header and the
 * city name. The header shows only where a row's sort letters differ from the row above, so the
 * list must keep equal letters together for each group to get a single header.
 * getPositionForSection lets the side bar jump to the first row of a letter.
 */
package cn.evnonex.keyu.beans;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evnonex.keyu.R;
import cn.evnonex.keyu.utils.DensityUtils;

import java.util.List;

/**
 * ChangeCityActivity's city list: one row a city, with its group's letter (or the hot-city label)
 * above the first city of each group.
 */
public class SortAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Replaced as a whole by updateListView, so positions always refer to the current list.
     */
    private List<SortModel> list;

    public SortAdapter(Context context, List<SortModel> list) {
        this.context = context;
        this.list = list;
    }

    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The first row whose sort letters start with section, or -1. */
    public int getPositionForSection(char section) {
        // Linear scan from the top, so when several rows share a letter the first of them wins.
        for (int i = 0; i < list.size(); i++) {
            String letters = list.get(i).getSortLetters();
            if (letters != null && letters.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is taken to be the LinearLayout built below; the code after this relies
        // on the header being child 0 and the name child 1.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = DensityUtils.dp2px(context, 10);
            TextView catalog = new TextView(context);
            catalog.setBackgroundColor(context.getResources().getColor(R.color.colorFg));
            catalog.setPadding(padding, padding / 2, padding, padding / 2);
            row.addView(catalog);
            TextView title = new TextView(context);
            title.setTextColor(context.getResources().getColor(R.color.colorUserText));
            title.setPadding(padding, padding, padding, padding);
            row.addView(title);
        }
        SortModel model = list.get(position);
        TextView catalog = (TextView) row.getChildAt(0);
        String letters = model.getSortLetters();
        // For letters A, A, B the header shows on rows 0 and 2 and is gone on row 1.
        boolean groupStart = position == 0 || !letters.equals(list.get(position - 1).getSortLetters());
        catalog.setVisibility(groupStart ? View.VISIBLE : View.GONE);
        catalog.setText(letters);
        ((TextView) row.getChildAt(1)).setText(model.getName());
        return row;
    }
}
