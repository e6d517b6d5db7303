/*
 * Edits an EditorOption in place from a dialog: onCreateView seeds a radio group and three check
 * boxes from the option's fields, then attaches listeners that write each change back into that
 * same object and report it to the result handler with code -8. Tapping the content area or the
 * cancel button dismisses with code -7, and the right-hand view toggles the text view. setOption
 * must be called before the view is created, because the controls read the option only once, at
 * creation. With no option the controls keep their defaults, and changes are still reported, with
 * a null option.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialog;
import com.nortator.base.fragment.ResultHandler;

public class EditorOptionDialog extends BaseDialog {

    private ResultHandler<EditorOption> listener;
    private EditorOption    option;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_editor_option, container, false);
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content area and the cancel button share this listener, so either one closes
                // the dialog with the same code.
                dismissWithCode(-7);
            }
        };
        root.findViewById(R.id.dialog_content).setOnClickListener(closeListener);
        root.findViewById(R.id.dialog_cancel).setOnClickListener(closeListener);
        final View textView = root.findViewById(R.id.dialog_text);
        root.findViewById(R.id.dialog_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between VISIBLE and GONE; a view that starts INVISIBLE becomes VISIBLE
                // on the first tap.
                textView.setVisibility(textView.getVisibility() == View.VISIBLE ? View.GONE : View
                        .VISIBLE);
            }
        });
        RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (option != null) {
                    // Only the dialog_top button means "show full", which stores 0; any other
                    // checked id stores 1 through setShowFull.
                    option.setShowFull(R.id.dialog_top == checkedId);
                }
                if (listener != null) {
                    // Reports after every change, even when no option was set, so the handler must
                    // accept null.
                    listener.handleResult(-8, option);
                }
            }
        };
        RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.dialog_left);
        // Only the second child is checked here; for any other value the layout's own default
        // selection stays.
        if (option != null && option.just_starred == 1) {
            ((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
        }
        // The listener is attached after seeding, so the initial check above does not fire a
        // report.
        radioGroup.setOnCheckedChangeListener(radioListener);
        // One listener serves all three check boxes and routes by view id, storing 1 for checked
        // and 0 for unchecked. Each box is seeded before its listener is attached, so seeding
        // never reports.
        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (option != null && R.id.dialog_submit == buttonView.getId()) {
                    option.double_print = isChecked ? 1 : 0;
                }
                if (option != null && R.id.dialog_select == buttonView.getId()) {
                    option.show_footer = isChecked ? 1 : 0;
                }
                if (option != null && R.id.dialog_image == buttonView.getId()) {
                    option.show_pageno = isChecked ? 1 : 0;
                }
                if (listener != null) {
                    listener.handleResult(-8, option);
                }
            }
        };
        ((CheckBox) root.findViewById(R.id.dialog_submit))
                .setChecked(option != null && option.double_print == 1);
        ((CheckBox) root.findViewById(R.id.dialog_submit)).setOnCheckedChangeListener
                (checkListener);
        ((CheckBox) root.findViewById(R.id.dialog_select))
                .setChecked(option != null && option.show_footer == 1);
        ((CheckBox) root.findViewById(R.id.dialog_select)).setOnCheckedChangeListener
                (checkListener);
        ((CheckBox) root.findViewById(R.id.dialog_image))
                .setChecked(option != null && option.show_pageno == 1);
        ((CheckBox) root.findViewById(R.id.dialog_image)).setOnCheckedChangeListener
                (checkListener);
        return root;
    }

    public void setListener(ResultHandler<EditorOption> listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's object itself, so the listeners' writes are visible to the caller
     * directly.
     */
    public void setOption(EditorOption option) {
        this.option = option;
    }


    /**
     * Flags are ints holding 0 or 1; footer and page numbers default to on, and the two catalog
     * strings are not touched by this dialog.
     */
    @Keep
    public static class EditorOption {
        /**
         * 0->全文
         * 1->收藏
         */
        public int    just_starred;
        /**
         * 0->禁止双栏排版
         * 1->允许双栏排版
         */
        public int    double_print;
        /**
         * 0->关闭页脚
         * 1->开启页脚
         */
        public int    show_footer   = 1;
        /**
         * 0-> 关闭显示页数
         * 1-> 开启显示页数
         */
        public int    show_pageno   = 1;

        /**
         * 目录对齐
         */
        public String catalog_align = "";

        /**
         * 目录字体
         */
        public String catalog_font  = "";


        /**
         * Inverts the flag: true stores 0 (full text), false stores 1 (starred only).
         */
        void setShowFull(boolean showFull) {
            just_starred = showFull ? 0 : 1;
        }
    }

}
