/*
 * Dialog that shows a caller-supplied bitmap with two text buttons and forwards their clicks to an
 * optional listener. The layout is built once in onCreate; if the icon is already null by then,
 * only the content view is set and the buttons get no handlers, fonts or image. Overriding
 * setOnDismissListener wraps the caller's listener so that the icon is recycled and dropped after
 * it runs, which ties the bitmap's lifetime to this dialog once a dismiss listener is set.
 */
package com.pribelio.prox.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;

public class ConnectWifiDialog extends Dialog {
    private ConnWifiInterface connWifiInterface;
    private Bitmap icon;

    /**
     * The bitmap is kept by reference and recycled on dismiss (see setOnDismissListener), so
     * callers should not reuse it after dismissing.
     */
    public ConnectWifiDialog(Context context, int themeResId, Bitmap icon) {
        super(context, themeResId);
        this.icon = icon;
    }

    // 将信息显示在布局上
    private void initLayout() {
        // 设置布局
        setContentView(R.layout.dialog_connwifi);
        // 图标已被回收则不再设置
        if (icon == null) {
            // Returning here also skips wiring the buttons, so neither listener callback can fire.
            return;
        }

        // 设置点击事件
        findViewById(R.id.text_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so setConnWifiListener may be called before
                // or after the dialog is shown.
                if (connWifiInterface !=null ){
                    connWifiInterface.onClickConnWifi();
                }
            }
        });
        findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(connWifiInterface !=null){
                    connWifiInterface.onClickCancel();
                }
            }
        });
        ((TextView) findViewById(R.id.text_top)).setTypeface(VlogUApplication.HomeFont);
        ((TextView) findViewById(R.id.text_setting)).setTypeface(VlogUApplication.HomeFont);
        ((TextView) findViewById(R.id.text_cancel)).setTypeface(VlogUApplication.HomeFont);
        ((ImageView)findViewById(R.id.image_wifi)).setImageBitmap(icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    /**
     * Passing null silences both buttons, because each click handler checks for null.
     */
    public void setConnWifiListener(ConnWifiInterface connWifiInterface) {
        this.connWifiInterface = connWifiInterface;
    }

    public interface ConnWifiInterface {
        void onClickConnWifi();

        void onClickCancel();
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // The caller's listener runs first, while the icon is still usable, and only then is the
        // bitmap released.
        super.setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onDismiss(dialog);
            }

            // The isRecycled check keeps recycle from running twice on the same bitmap.
            if (icon != null && !icon.isRecycled()) {
                icon.recycle();
            }
            // Clearing the field lets initLayout's null check see that the icon is gone.
            icon = null;
        });
    }
}
