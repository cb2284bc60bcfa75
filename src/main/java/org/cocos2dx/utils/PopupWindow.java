/*
 * Builds a focusable frame that inflates the popup_window layout and keeps its six pay buttons and
 * its close button. Callers attach a click listener to each button through one setter per button,
 * and a button does nothing on click until its listener is set. Focus starts on the pay8 button,
 * so a key-driven device has a selected button at once.
 */
package org.cocos2dx.utils;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prinolix.dadianying.R;

public class PopupWindow extends FrameLayout {

    private Button btn_8 = null;
    private Button btn_25 = null;
    private Button btn_60 = null;
    private Button btn_120 = null;
    private Button btn_198 = null;
    private Button btn_1999 = null;
    private Button btn_Close = null;
    private TextView tip_view = null;

    public PopupWindow(Context context) {
        super(context);
        // Lets the frame itself hold focus, so its onKeyDown override can receive key events.
        this.setFocusableInTouchMode(true);
        this.setFocusable(true);
        // Inflated with a null parent and then added as the only child below, so each id looked up
        // here must exist in that layout.
        View popupLayout = LayoutInflater.from(context).inflate(R.layout.popup_window, null);
        btn_8 = popupLayout.findViewById(R.id.pay8);
        btn_8.setFocusable(true);
        btn_25 = popupLayout.findViewById(R.id.pay25);
        btn_25.setFocusable(true);
        btn_60 = popupLayout.findViewById(R.id.pay60);
        btn_60.setFocusable(true);
        btn_120 = popupLayout.findViewById(R.id.pay120);
        btn_120.setFocusable(true);
        btn_198 = popupLayout.findViewById(R.id.pay198);
        btn_198.setFocusable(true);
        btn_1999 = popupLayout.findViewById(R.id.pay1999);
        btn_1999.setFocusable(true);
        btn_Close = popupLayout.findViewById(R.id.payclose);
        btn_Close.setFocusable(true);
        this.addView(popupLayout);
        // Requested after addView, so the button is already in this frame's view tree.
        btn_8.requestFocus();
    }

    public void setBtn_8ClickLis(View.OnClickListener lis){
        btn_8.setOnClickListener(lis);
    }
    public void setBtn_25ClickLis(View.OnClickListener lis){
        btn_25.setOnClickListener(lis);
    }
    public void setBtn_60ClickLis(View.OnClickListener lis){
        btn_60.setOnClickListener(lis);
    }
    public void setBtn_120ClickLis(View.OnClickListener lis){
        btn_120.setOnClickListener(lis);
    }
    public void setBtn_198ClickLis(View.OnClickListener lis){
        btn_198.setOnClickListener(lis);
    }
    public void setBtn_1999ClickLis(View.OnClickListener lis){
        btn_1999.setOnClickListener(lis);
    }
    public void setBtn_CloseClickLis(View.OnClickListener lis){
        btn_Close.setOnClickListener(lis);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Every key, back included, ends in the FrameLayout default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, keyEvent);
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

}
