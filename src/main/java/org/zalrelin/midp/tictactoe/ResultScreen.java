/*
 * An implicit list of four choices shown over the game canvas. Selecting one resumes the game,
 * starts a new one, or sets the human's mark, each by calling back into the canvas.
 */
package org.zalrelin.midp.tictactoe;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// The menu: each choice leads back to the board
class ResultScreen extends List implements CommandListener, TTTProto {
    private static final String[] CHOICES = {"Continue", "New game", "Play X", "Play O"};
    private GameCanvas canvas;

    ResultScreen(GameCanvas canvas, int player) {
        super("Menu", Choice.IMPLICIT, CHOICES, null);
        this.canvas = canvas;
        // Preselects the current side: X picks "Play X" at index 2, any other value picks "Play O"
        // at index 3.
        this.setSelectedIndex(player == X ? 2 : 3, true);
        this.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        // The command that fired is ignored and only the selected index counts; any index past 2
        // falls through to Play O.
        switch (this.getSelectedIndex()) {
            case 0: {
                this.canvas.show();
                break;
            }
            case 1: {
                // show() first: it may restart the computer's search, which reset() stops again
                this.canvas.show();
                this.canvas.reset();
                break;
            }
            case 2: {
                this.canvas.setPlayer(X);
                break;
            }
            default: {
                this.canvas.setPlayer(O);
            }
        }
    }
}
