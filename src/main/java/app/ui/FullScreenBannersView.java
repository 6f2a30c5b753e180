/*
 * Shows full-screen banners one after another with a countdown text, then calls the finish
 * listener. show stores the list, inflates a fresh layout into the emptied container and starts
 * one CountDownTimer that covers the summed durations. On each tick the timer switches the image
 * and background once the current banner's time is used up. cancelTimer stops the countdown, so
 * onFinish does not fire.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.BitmapUtils;

import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.structures.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FullScreenBannersView {

    private final ViewGroup container;
    private List<Banner> banners;

    private CountDownTimer countDownTimer;

    private View bannerLayout;
    private ImageView bannerImage;
    private TextView timerText;

    private OnFinishListener finishListener;

    public interface OnFinishListener {
        void onFinish();
    }

    public FullScreenBannersView(ViewGroup container) {
        this.container = container;
    }

    private void inflateView() {
        container.removeAllViews();
        View bannerView = LayoutInflater.from(container.getContext()).inflate(R.layout.full_screen_banners_layout, container, false);
        container.addView(bannerView);

        bannerLayout = bannerView.findViewById(R.id.fullscreen_banners_layout);
        bannerImage = bannerView.findViewById(R.id.banner_image);
        timerText = bannerView.findViewById(R.id.banner_timer);
    }

    private void setBackgroundColorHex(String color) {
        // An empty color falls back to white: Integer.toHexString(Color.WHITE) gives "ffffffff",
        // making "#ffffffff".
        if (TextUtils.isEmpty(color))
            color = "#" + Integer.toHexString(Color.WHITE);

        // A missing "#" is added, so "FF0000" becomes "#FF0000" before Color.parseColor.
        if (!color.startsWith("#"))
            color = "#" + color;

        bannerLayout.setBackgroundColor(Color.parseColor(color));
    }

    private void updateTimerText(long millisUntilFinished) {
        // toSeconds truncates: 4999 ms shows as 4.
        long remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
        String msgTransferAtSec = timerText.getContext()
                .getString(R.string.label_transition_to_accounts, remainingSeconds);
        timerText.setText(msgTransferAtSec);
    }

    private void startTimer() {
        final List<Drawable> drawables = new ArrayList<>();
        int bannersDuration = 0;
        final int bannersNumber = banners.size();
        for (int i = 0; i < bannersNumber; i++) {
            final Banner banner = banners.get(i);
            // All images are decoded up front, before the timer starts.
            drawables.add(BitmapUtils.drawableFromDataUri(banner.getImage()));
            bannersDuration += banner.getDuration();
        }

        // Durations are summed in seconds and then scaled. A total of 1 gives 1100 ms; any other
        // total uses 1005 ms per second, so 2 + 3 gives 5025 ms.
        if (bannersDuration == 1) {
            bannersDuration *= 1100;
        } else {
            bannersDuration *= 1005;
        }

        countDownTimer = new CountDownTimer(bannersDuration, 1000) {
            private int duration;
            private int elapsed;
            private int index = -1;

            @Override
            public void onTick(long millisUntilFinished) {
                // The first tick shows banner 0. After that the timer moves on when elapsed
                // reaches the current duration and a later banner exists, and the last banner
                // stays until the end. With durations 2 and 3, banner 1 appears on the third tick.
                if ((index == -1) || (elapsed >= duration && index < drawables.size() - 1)) {
                    index++;
                    elapsed = 0;
                    duration = banners.get(index).getDuration() * 1000;
                    bannerImage.setImageDrawable(drawables.get(index));
                    setBackgroundColorHex(banners.get(index).getBackgroundColor());
                }
                elapsed += 1000;
                updateTimerText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                if (finishListener != null)
                    finishListener.onFinish();
            }
        }.start();
    }

    public void cancelTimer() {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.finishListener = listener;
    }

    public void show(List<Banner> banners) {
        this.banners = banners;

        inflateView();
        startTimer();
    }
}
