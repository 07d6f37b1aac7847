package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Stand-in for the linked three-column options picker: a dialog of Android's NumberPickers whose
 * confirm button hands the chosen indexes to the select listener.
 */
public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View view);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        /**
         * The color is ignored in this stub; in the library it sets the confirm button's text
         * color.
         */
        public Builder setSubmitColor(int color) {
            return this;
        }

        /**
         * The color is ignored in this stub; in the library it sets the cancel button's text
         * color.
         */
        public Builder setCancelColor(int color) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder builder;
    private final NumberPicker[] pickers = new NumberPicker[3];
    private List<String> options1;
    private List<? extends List<String>> options2;
    private List<? extends List<? extends List<String>>> options3;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<String> options1, List<? extends List<String>> options2,
                          List<? extends List<? extends List<String>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    private void fill(int column, List<String> values) {
        NumberPicker picker = pickers[column];
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(values.size() - 1, 0));
        if (!values.isEmpty()) {
            picker.setDisplayedValues(values.toArray(new String[0]));
        }
        picker.setValue(0);
    }

    private void link() {
        int i = pickers[0].getValue();
        fill(1, options2.get(i));
        fill(2, options3.get(i).get(pickers[1].getValue()));
    }

    public void show() {
        LinearLayout layout = new LinearLayout(builder.context);
        for (int i = 0; i < 3; i++) {
            pickers[i] = new NumberPicker(builder.context);
            layout.addView(pickers[i], new LinearLayout.LayoutParams(0, -2, 1));
        }
        fill(0, options1);
        link();
        pickers[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                link();
            }
        });
        pickers[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(2, options3.get(pickers[0].getValue()).get(newVal));
            }
        });
        new AlertDialog.Builder(builder.context).setTitle(builder.title).setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.listener.onOptionsSelect(pickers[0].getValue(), pickers[1].getValue(),
                                pickers[2].getValue(), pickers[0]);
                    }
                }).show();
    }
}
