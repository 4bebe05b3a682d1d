/*
 * Shows a bottom-anchored, full-width choice between male and female, then reports the choice
 * through GenderSelectListener and closes. onClick reads the listener at click time, so it can be
 * set any time before then.
 */
package com.dallevex.biuu.user.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallevex.biuu.R;

public class GenderDialog extends AlertDialog implements View.OnClickListener {

    public interface GenderSelectListener{
        /**
         * Receives 1 for male and 2 for female.
         */
        void updateGenderValue(int gender);
    }

    private TextView maleView;
    private TextView femaleView;
    private GenderSelectListener genderListener;

    public void setGenderListener(GenderSelectListener genderListener) {
        this.genderListener = genderListener;
    }

    public GenderDialog(Context context) {
        super(context, R.style.FullWidthDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gender_setting);

        maleView = findViewById(R.id.gender_male_id);
        femaleView = findViewById(R.id.gender_female_id);

        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);

        // Window settings are applied after setContentView so the dialog sits at the bottom and
        // spans the screen width.
        initWindow();
    }

    private void initWindow() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // Each choice dismisses the dialog even when no listener is set, in which case the value
        // is dropped.
        if (v.equals(maleView)){
            if (genderListener != null){
                genderListener.updateGenderValue(1);
            }
            dismiss();
        } else if (v.equals(femaleView)){
            if (genderListener != null){
                genderListener.updateGenderValue(2);
            }
            dismiss();
        }
    }
}
