/*
 * The MIDlet entry point. On its first start it builds the game canvas with a Menu command and
 * shows a splash screen before it. Any command on the canvas opens the canvas's menu.
 */
package org.zalrelin.midp.tictactoe;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.zalrelin.midp.common.SplashScreen;

public class TicTacToe extends MIDlet implements CommandListener {
    static int counter;
    Display display;
    private GameCanvas canvas = null;

    protected void startApp() {
        // started again after a pause: the same game goes on
        if (this.canvas != null) {
            return;
        }
        this.display = Display.getDisplay(this);
        this.canvas = new GameCanvas(this);
        this.canvas.addCommand(new Command("Menu", Command.SCREEN, 1));
        this.canvas.setCommandListener(this);
        new SplashScreen(this.display, this.canvas, "Tic Tac Toe");
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable d) {
        // Both arguments are ignored, since Menu is the only command added here.
        this.canvas.showMenu();
    }
}
