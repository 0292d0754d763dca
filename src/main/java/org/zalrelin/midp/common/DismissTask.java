package org.zalrelin.midp.common;

import java.util.TimerTask;

// Dismisses a splash screen when its time is up
class DismissTask extends TimerTask {
    private SplashScreen screen;

    // SplashScreen passes null as the second argument; nothing reads it
    DismissTask(SplashScreen screen, Object unused) {
        this.screen = screen;
    }

    /**
     * Runs on the Timer's own thread once the scheduled delay has passed, not on the display's
     * event thread.
     */
    public void run() {
        SplashScreen.dismissScreen(this.screen);
    }
}
