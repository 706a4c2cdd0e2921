package com.alroto.jcb.jcbpart.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A dialog holding only an indeterminate progress wheel, shown while a server call runs. The
 * pairs showLoading/hideLoading, showProgress/hideProgress and showLoader/hideLoader are the
 * names some screens use for show and hide.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ApiClient compares the owner with the current activity to tell a dialog it can reuse.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public void showLoading() {
        show();
    }

    public void hideLoading() {
        hide();
    }

    public void showProgress() {
        show();
    }

    public void hideProgress() {
        hide();
    }

    public void showLoader() {
        show();
    }

    public void hideLoader() {
        hide();
    }
}
