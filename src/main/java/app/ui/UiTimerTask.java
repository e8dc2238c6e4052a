/*
 * Timer task that moves to the activity's UI thread on every run and posts a LightIndicatorToggle
 * there. This is needed because a TimerTask runs on the Timer's background thread.
 */
package app.ui;

import java.util.TimerTask;

import org.fenvinia.main_screen.view.MainActivity;

public final class UiTimerTask extends TimerTask {

    public final MainActivity activity;

    public UiTimerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new LightIndicatorToggle(activity));
    }

}
