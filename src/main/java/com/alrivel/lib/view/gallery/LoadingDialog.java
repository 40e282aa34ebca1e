/*
 * A title-less dialog on a transparent window that shows a progress bar beside a message; the
 * panels show it before slow work and dismiss it when that work ends.
 */
package com.alrivel.lib.view.gallery;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrivel.gallery.R;

public class LoadingDialog extends Dialog implements View.OnClickListener {
	
    TextView messageView;
    ProgressBar progressBar;

    public LoadingDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the content of layout_ss_progress visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.layout_ss_progress);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        messageView = (TextView)findViewById(R.id.msgtext);
        messageView.setText(message);
    }

    /** Replaces the message of a dialog that is reused. */
    public void updateMessage(String message) {
        messageView.setText(message);
    }

	@Override
    public void dismiss() {
        super.dismiss();
    }

	@Override
	public void onClick(View view) {
		// Clicks are ignored, and nothing in this class registers it with a view.
		return;
	}
	

}
