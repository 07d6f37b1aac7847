/*
 * Backs the channel grid with a list of channel names. Each item is a FrameLayout built in code
 * holding the name and a red delete mark; the mark shows only while editor is on, and its click
 * passes the item's position to the DeleteListener, which does the removing. move reorders the
 * list in place and hands that same list to the DragListener. Changes to channel and editor
 * refresh the grid, but a new list set through setListDate does not.
 */
package cn.evnonex.keyu.beans.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.evnonex.keyu.R;

import java.util.List;

/**
 * The selected channels of the channel panel. In edit mode each item shows a delete mark that
 * removes it; DragGridView moves items through move().
 */
public class DragAdapter extends BaseAdapter {

    public interface DragListener {
        void onDrag(List<String> newList, int start, int end);
    }

    public interface DeleteListener {
        void onDelete(int position);
    }

    private final Context context;
    private List<String> list;
    /** Whether the current channel is shown highlighted. */
    private final boolean markChannel;
    /**
     * Position of the highlighted item, 0 until set, and only used when markChannel is true.
     */
    private int channel;
    private boolean editor;
    private DragListener dragListener;
    private DeleteListener deleteListener;

    public DragAdapter(Context context, List<String> list, boolean markChannel) {
        this.context = context;
        this.list = list;
        this.markChannel = markChannel;
    }

    /**
     * Swaps the list without notifyDataSetChanged, so the grid shows it only after the next
     * refresh.
     */
    public void setListDate(List<String> list) {
        this.list = list;
    }

    public void setChannel(int channel) {
        this.channel = channel;
        notifyDataSetChanged();
    }

    public void setEditor(boolean editor) {
        this.editor = editor;
        notifyDataSetChanged();
    }

    public boolean isEditor() {
        return editor;
    }

    public void setOnDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setOnDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /** Moves the item at start to end and tells the drag listener. */
    public void move(int start, int end) {
        // Remove then insert: with A, B, C, D, move(0, 2) takes A out to leave B, C, D and puts it
        // back at 2, giving B, C, A, D.
        list.add(end, list.remove(start));
        notifyDataSetChanged();
        if (dragListener != null) {
            // The listener gets the adapter's own list, already reordered.
            dragListener.onDrag(list, start, end);
        }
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FrameLayout item = (FrameLayout) convertView;
        if (item == null) {
            item = new FrameLayout(context);
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setPadding(0, 20, 0, 20);
            name.setBackgroundResource(R.drawable.shape_yuanjiaoshi);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the name spans the item while the
            // mark sits at its top end corner.
            item.addView(name, new FrameLayout.LayoutParams(-1, -2));
            TextView delete = new TextView(context);
            delete.setText("×");
            delete.setTextColor(Color.RED);
            item.addView(delete, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        TextView name = (TextView) item.getChildAt(0);
        name.setText(list.get(position));
        name.setTextColor(context.getResources().getColor(
                markChannel && position == channel ? R.color.colorMain : R.color.colorUserText));
        View delete = item.getChildAt(1);
        delete.setVisibility(editor ? View.VISIBLE : View.GONE);
        // Set on every bind because a recycled view may now show another position.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(position);
                }
            }
        });
        return item;
    }
}
