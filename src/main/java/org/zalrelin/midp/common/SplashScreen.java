/*
 * Shows a canvas that makes itself current as soon as it is constructed and hands the display to a
 * given next screen when a key or the pointer is pressed. The constructors pick the title font and
 * the starting phase. showNotify schedules a DismissTask with a 2.5 second delay and starts a
 * background thread that repaints and flips phase every half second while running is true. paint
 * reads phase, counter and title to choose between the centred embedded image and a framed title
 * with two text lines. dismiss clears running, cancels the timer and switches the display, which
 * also lets the thread loop end.
 */
package org.zalrelin.midp.common;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas implements Runnable {
    private Display display;
    private Displayable nextDisplayable;
    /**
     * Holds the delayed dismissal task; dismiss cancels it.
     */
    private Timer timer = new Timer();
    /**
     * Decoded from imageData on the first paint while counter is zero, then reused on every later
     * paint.
     */
    private Image image = null;
    /**
     * Written by showNotify and dismiss on the UI side and read by the thread in run, which
     * returns once it sees false while counter is zero.
     */
    private boolean running = false;
    private boolean ready = true;
    private Font defaultFont;
    private Font titleFont = null;
    private String title = null;
    /**
     * Always 0 or 1; run flips it each cycle, and paint draws the image only while it is 0. It
     * starts at 1 when the title was too wide for the large font, so the title frame is drawn
     * first.
     */
    private int phase = 0;
    // a blank 1 x 1 PNG
    private byte[] imageData = {
        -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82,
        0, 0, 0, 1, 0, 0, 0, 1, 1, 0, 0, 0, 0, 55, 110, -7,
        36, 0, 0, 0, 10, 73, 68, 65, 84, 120, -38, 99, 104, 0, 0, 0,
        -126, 0, -127, -38, 69, 8, 59, 0, 0, 0, 0, 73, 69, 78, 68, -82,
        66, 96, -126
    };
    /**
     * Static, so every instance sees the same value; paint and run read it once on entry and take
     * their normal branches when it is zero, its default.
     */
    public static int counter;

    /**
     * Untitled form: title and titleFont stay null, so paint later draws only the image or the two
     * plain text lines.
     */
    public SplashScreen(Display display, Displayable nextDisplayable) {
        this.display = display;
        this.nextDisplayable = nextDisplayable;
        this.defaultFont = Font.getDefaultFont();
        display.setCurrent(this);
    }

    /**
     * Picks the largest bold proportional font that fits the title in the canvas width, stepping
     * from large to medium to small; small is kept even if it still overflows. For example, a
     * title 190 pixels wide in the large font on a 176 pixel canvas drops to medium and sets phase
     * to 1.
     */
    public SplashScreen(Display display, Displayable nextDisplayable, String title) {
        this.display = display;
        this.nextDisplayable = nextDisplayable;
        this.defaultFont = Font.getDefaultFont();
        // A null or empty title falls back to the untitled layout and leaves title null.
        if ((title == null) || (title.length() == 0)) {
            display.setCurrent(this);
            return;
        }
        this.title = title;
        this.titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        if (this.titleFont.stringWidth(title) > getWidth()) {
            this.titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            if (this.titleFont.stringWidth(title) > getWidth()) {
                this.titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            }
            this.phase = 1;
        }
        // Becoming current comes last, so the title and font are set before any paint can run.
        display.setCurrent(this);
    }

    protected void keyPressed(int keyCode) {
        dismiss();
    }

    /**
     * Clears to white first; if the image cannot be decoded it logs the error and returns, leaving
     * a blank screen.
     */
    protected void paint(Graphics g) {
        int l = counter;
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (l == 0) {
            if (this.image == null) {
                try {
                    this.image = Image.createImage(imageData, 0, imageData.length);
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    System.out.println(e);
                    return;
                }
            }
        }
        if (this.phase == 0) {
            g.drawImage(this.image, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            if (l == 0) {
                return;
            }
        }
        if (l == 0) {
            if (this.title == null) {
                g.setColor(0);
                Font f = Font.getDefaultFont();
                g.drawString(SplashScreen.decrypt(""), getWidth() / 2, getHeight() / 2 - f.getHeight(), Graphics.TOP | Graphics.HCENTER);
                g.drawString(SplashScreen.decrypt(""), getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            g.setColor(0);
        }
        // The frame covers the top half of the screen: y is half the height, the title sits at a
        // quarter of the height, and the two lines sit 4 pixels below the frame, one default-font
        // height apart. On a 176 by 208 canvas y is 104, the title top is at 52, and the lines
        // start at 108 and at 108 plus the font height.
        int y = getHeight() / 2;
        g.drawRect(2, 2, getWidth() - 3, y);
        g.setFont(this.titleFont);
        g.drawString(this.title, getWidth() / 2, y / 2, Graphics.TOP | Graphics.HCENTER);
        g.setFont(this.defaultFont);
        g.drawString(SplashScreen.decrypt(""), getWidth() / 2, y += 4, Graphics.TOP | Graphics.HCENTER);
        g.drawString(SplashScreen.decrypt(""), getWidth() / 2, y += this.defaultFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
    }

    protected void pointerPressed(int x, int y) {
        dismiss();
    }

    /**
     * Sets running before starting the thread, so the thread's first check already sees true.
     */
    protected void showNotify() {
        this.timer.schedule(new DismissTask(this, null), 2500L);
        this.running = true;
        new Thread(this).start();
    }

    /**
     * Shared by key presses, pointer presses and dismissScreen; clearing running makes the
     * animation thread return at its next check.
     */
    private void dismiss() {
        this.running = false;
        this.timer.cancel();
        this.display.setCurrent(this.nextDisplayable);
    }

    /**
     * While counter is zero, each cycle sleeps 500 ms, repaints, flips phase and then checks
     * running, returning once it is false. The screen therefore alternates between the two phases
     * every half second, and an interrupt also ends the loop.
     */
    public void run() {
        int l = counter;
        try {
            boolean checkRunning = l == 0;
            while (true) {
                if (checkRunning) {
                    if (this.running) {
                        checkRunning = false;
                        continue;
                    }
                    if (l == 0) {
                        return;
                    }
                } else {
                    Thread.sleep(500L);
                    repaint();
                }
                this.phase = (this.phase + 1) % 2;
                checkRunning = true;
            }
        }
        catch (InterruptedException e) {
            return;
        }
    }

    /**
     * Package-level entry point to the private dismiss method, for callers outside this instance.
     */
    static void dismissScreen(SplashScreen screen) {
        screen.dismiss();
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(String encrypted) {
        char[] chars = encrypted.toCharArray();
        int len = chars.length;
        int i = 0;
        while (i < len) {
            int c = chars[i];
            // The key value is chosen by position modulo 5, so the sixth character reuses the
            // first value. Because XOR undoes itself, applying the method twice returns the input.
            switch (i % 5) {
                case 0: {
                    c ^= 26;
                    break;
                }
                case 1: {
                    c ^= 55;
                    break;
                }
                case 2: {
                    c ^= 29;
                    break;
                }
                case 3: {
                    c ^= 112;
                    break;
                }
                default: {
                    c ^= 21;
                }
            }
            chars[i] = (char) c;
            i++;
        }
        return new String(chars);
    }
}
