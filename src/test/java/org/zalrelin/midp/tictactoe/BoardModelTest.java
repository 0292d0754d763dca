/*
 * Builds positions by replaying moves from an empty board, then checks the resulting state and
 * whether placing a mark is allowed.
 */
package org.zalrelin.midp.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardModelTest implements TTTProto {
    /**
     * Moves alternate X, O, X from an empty board; play(0, 3, 1, 4, 2) gives X the top row and O
     * cells 3 and 4.
     */
    static BoardModel play(int... moves) {
        BoardModel board = new BoardModel();
        for (int move : moves) {
            board.applyMove(move);
        }
        return board;
    }

    @Test
    public void aLineOfEachKindWins() {
        assertEquals(STATE_X_WON, play(0, 3, 1, 4, 2).getState());
        // O holds column 1-4-7 while X's cells 0, 3 and 8 form no line.
        assertEquals(STATE_O_WON, play(0, 1, 3, 4, 8, 7).getState());
        assertEquals(STATE_X_WON, play(2, 0, 4, 1, 6).getState());
        assertFalse(play(0, 3, 1, 4, 2).isPlaying());
    }

    @Test
    public void aFullBoardWithoutALineIsADraw() {
        // X ends on 0, 2, 3, 7, 8 and O on 1, 4, 5, 6, so no line is complete.
        BoardModel board = play(0, 1, 2, 4, 3, 5, 7, 6, 8);
        assertEquals(STATE_DRAW, board.getState());
        assertFalse(board.isPlaying());
    }

    @Test
    public void aTakenCellOrAFinishedGameRefusesAMove() {
        // X takes index 4, which is col 1, row 1.
        BoardModel board = play(4);
        assertFalse(board.canPlace(1, 1));
        assertTrue(board.canPlace(0, 0));
        assertEquals(STATE_O_TO_MOVE, board.getState());
        // X has won, so even the empty cell (2, 2) is refused.
        assertFalse(play(0, 3, 1, 4, 2).canPlace(2, 2));
    }
}
