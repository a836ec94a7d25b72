package com.lornerex.screenrecording.view;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.team.assistivetouch.easytouch.R;

/**
 * Counts down on an ImageView: each number shows for one second, from the start count down to 1,
 * and then the listener is told the countdown has ended.
 */
public class CountDownView {
    private static final int[] NUMBERS = {R.drawable.sr_count_1, R.drawable.sr_count_2, R.drawable.sr_count_3};

    private final ImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int count;
    private CountDownListener listener;

    /**
     * Called once the last number has shown for its second.
     */
    public interface CountDownListener {
        void onCountDownEnd(CountDownView countDownView);
    }

    /**
     * count is the first number shown, 1 to 3.
     */
    public CountDownView(ImageView imageView, int count) {
        this.imageView = imageView;
        this.count = count;
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void start() {
        tick();
    }

    private void tick() {
        if (count == 0) {
            listener.onCountDownEnd(this);
            return;
        }
        imageView.setImageResource(NUMBERS[count - 1]);
        count--;
        handler.postDelayed(this::tick, 1000);
    }
}
