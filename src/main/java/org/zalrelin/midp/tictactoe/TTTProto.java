/*
 * Shared constants for cell marks and game states; EMPTY must stay 0.
 */
package org.zalrelin.midp.tictactoe;

interface TTTProto {
    // cells
    int EMPTY = 0;
    int X = 1;
    int O = 2;

    // BoardModel.getState()
    int STATE_X_TO_MOVE = 0;
    int STATE_O_TO_MOVE = 1;
    int STATE_X_WON = 2;
    int STATE_O_WON = 3;
    int STATE_DRAW = 4;
}
