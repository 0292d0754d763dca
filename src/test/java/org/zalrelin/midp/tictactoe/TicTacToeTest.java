package org.zalrelin.midp.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;
import org.zalrelin.midp.common.SplashScreen;

// Starts the game in MicroEmulator's headless phone and plays it
public class TicTacToeTest implements TTTProto {
    private static DisplayAccess phone;
    private static Displayable splashScreen;

    @BeforeClass
    public static void startGame() throws Exception {
        // Runs the emulator without a window, with the system class loader so the MIDlet's classes
        // are the ones this test casts to.
        Headless.main(new String[] {"--usesystemclassloader", TicTacToe.class.getName()});
        phone = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        // Kept here because the splash screen is replaced soon after start.
        splashScreen = shown(SplashScreen.class);
    }

    // the current screen, once it is of that class or after 5 s
    private static Displayable shown(Class<?> type) throws InterruptedException {
        // 100 tries of 50 ms each; if the type never shows, callers' casts fail on whatever screen
        // is current.
        for (int i = 0; i < 100 && !type.isInstance(phone.getCurrent()); i++) {
            Thread.sleep(50);
        }
        return phone.getCurrent();
    }

    private static BoardModel board() throws Exception {
        // GameCanvas's field named board, read by reflection.
        Field field = GameCanvas.class.getDeclaredField("board");
        field.setAccessible(true);
        return (BoardModel) field.get(shown(GameCanvas.class));
    }

    // Menu, then a choice of the list, each handled at once as the phone's event thread would
    private static void choose(int choice) throws Exception {
        Displayable canvas = shown(GameCanvas.class);
        // Element 0 is the Menu command TicTacToe adds to the canvas.
        CommandUI menuCommand = (CommandUI) phone.getCurrentUI().getCommandsUI().elementAt(0);
        ((TicTacToe) MIDletBridge.getCurrentMIDlet()).commandAction(menuCommand.getCommand(), canvas);
        ResultScreen menu = (ResultScreen) shown(ResultScreen.class);
        menu.setSelectedIndex(choice, true);
        menu.commandAction(List.SELECT_COMMAND, menu);
    }

    // the board once the computer has moved, or after 5 s
    private static BoardModel answered(int player) throws Exception {
        BoardModel board = board();
        // Waits while the game goes on and the computer still has the move.
        for (int i = 0; i < 100 && board.isPlaying() && board.getTurn() != player; i++) {
            Thread.sleep(50);
        }
        return board;
    }

    private static int count(BoardModel board, int mark) {
        int n = 0;
        for (int i = 0; i < 9; i++) {
            n += board.getCell(i % 3, i / 3) == mark ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theSplashScreenGivesWayToTheBoard() throws Exception {
        assertTrue(splashScreen instanceof SplashScreen);
        assertTrue(shown(GameCanvas.class) instanceof GameCanvas);
    }

    @Test
    public void theComputerAnswersThePlayersMove() throws Exception {
        // All tests share one emulator, so each starts with a new game and a known side.
        choose(2);
        choose(1);
        GameCanvas canvas = (GameCanvas) shown(GameCanvas.class);
        canvas.keyPressed('5');
        BoardModel board = answered(X);
        // Checked at the cursor cell, wherever '5' put the mark.
        assertEquals(X, board.getCell(canvas.cursorCol, canvas.cursorRow));
        assertEquals(1, count(board, X));
        assertEquals(1, count(board, O));
    }

    @Test
    public void playingOLetsTheComputerOpenAsX() throws Exception {
        choose(2);
        choose(1);
        choose(3);
        BoardModel board = answered(O);
        assertEquals(1, count(board, X));
        assertEquals(0, count(board, O));
        // a new game while the computer plays X: it opens again
        choose(1);
        board = answered(O);
        assertEquals(1, count(board, X));
        assertEquals(0, count(board, O));
    }

    private static int aiMove(BoardModel board) {
        final int[] move = {-1};
        // A canvas with no MIDlet that records the chosen move instead of playing it.
        GameCanvas probe = new GameCanvas(null) {
            void applyAiMove(int aiMove) {
                move[0] = aiMove;
            }
        };
        // run() is called directly, so the search ends on this thread before the move is read.
        new AiThread(probe, board).run();
        return move[0];
    }

    @Test
    public void theComputerTakesItsWinAndBlocksThePlayersLine() throws Exception {
        // O to move, its line 3-4-5 open and X's line 0-1-2 too: O wins at 5
        assertEquals(5, aiMove(BoardModelTest.play(0, 3, 1, 4, 8)));
        // O to move, X threatens the diagonal 0-4-8: O blocks at 8
        assertEquals(8, aiMove(BoardModelTest.play(0, 1, 4)));
    }
}
