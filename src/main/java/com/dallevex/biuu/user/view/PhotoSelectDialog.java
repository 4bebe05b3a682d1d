/*
 * Shows a bottom-anchored, full-width menu with three choices: take a photo, pick from the album,
 * or cancel. The photo and album actions are inherited from BaseDialog, which gets its Activity
 * through getActivity here. The dialog closes after any of the three choices.
 */
package com.dallevex.biuu.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallevex.biuu.R;

public class PhotoSelectDialog extends BaseDialog implements View.OnClickListener {
    private TextView photographView;
    private TextView albumView;
    private TextView cancelView;
    /**
     * Kept for getActivity, so the dialog must be built with an Activity context.
     */
    private Context context;

    public PhotoSelectDialog(Context context) {
        super(context,R.style.FullWidthDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_select_picture);

        photographView = findViewById(R.id.btn_photograph);
        albumView = findViewById(R.id.btn_from_album);
        cancelView = findViewById(R.id.btn_cancel);

        photographView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // Runs after setContentView so the dialog sits on the bottom edge at full screen width.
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
    protected Activity getActivity() {
        // The cast throws ClassCastException if the constructor was given a context that is not an
        // Activity.
        return (Activity) context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled by BaseDialog; this override only passes them on.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The capture or album pick is started before dismiss is called.
        if (v.equals(photographView)) {
            takePhoto();
            dismiss();
        } else if (v.equals(albumView)) {
            pickFromAlbum();
            dismiss();
        } else if (v.equals(cancelView)) {
            dismiss();
        }
    }
}
