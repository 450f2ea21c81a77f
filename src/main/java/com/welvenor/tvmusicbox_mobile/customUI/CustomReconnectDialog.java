/*
 * Shows a reconnect dialog whose views are looked up in onCreate, so hideProgressBar and
 * startAnimation only work once the dialog has been created. The progress bar and the success icon
 * take turns being visible. A tap on the exit text is passed to the listener set through
 * setButtonClickListner.
 */
package com.welvenor.tvmusicbox_mobile.customUI;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvenor.tvmusicbox_mobile.R;

public class CustomReconnectDialog extends Dialog implements View.OnClickListener {
    public MyOnClickListener myReconnectListener;
    CustomTextView reconnecBtn, exitTV;
    ProgressBar reconnectProgressBar;
    ImageView connectionSuccessIv;

    public CustomReconnectDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setButtonClickListner(MyOnClickListener myReconnectListener) {
        this.myReconnectListener = myReconnectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reconnect_dilaog);
        reconnecBtn = findViewById(R.id.reconnnectBtn);
        exitTV = findViewById(R.id.exitTV);
        connectionSuccessIv = findViewById(R.id.connectionSuccessIv);
        reconnectProgressBar = findViewById(R.id.reconnectProgressBar);
        reconnectProgressBar.setIndeterminate(false);
        exitTV.setOnClickListener(this);
        reconnecBtn.setOnClickListener(this);
    }
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exitTV:
                // The listener must be set before this tap, since the field starts out null.
                myReconnectListener.exitApplication();
                break;
            // Taps on the reconnect button land here and do nothing in this class.
            default:
                break;
        }

    }

    /**
     * Passing true shows the success icon in place of the bar, and false brings the bar back, so
     * after either call exactly one of the two is visible.
     */
    public void hideProgressBar(boolean hide) {
        if(hide) {
            reconnectProgressBar.setVisibility(View.GONE);
            connectionSuccessIv.setVisibility(View.VISIBLE);
        } else {
            reconnectProgressBar.setVisibility(View.VISIBLE);
            connectionSuccessIv.setVisibility(View.GONE);
        }
    }

    public interface MyOnClickListener {
        public void exitApplication();
    }

    public void startAnimation(){
       ObjectAnimator anim = ObjectAnimator.ofFloat(reconnecBtn, "translationX", -50f,0f);
       anim.setDuration(100);
       anim.setInterpolator( new BounceInterpolator() );
       // One repeat plays the 100 ms slide from -50 px to 0 twice, for about 200 ms of movement in
       // all.
       anim.setRepeatCount(1);
       anim.start();
    }
}
