/*
 * Holds a 3x3 tic-tac-toe board as a flat array of marks, indexed row * 3 + col, together with
 * whose turn it is. Each placement writes the current mark and flips the turn. getState works out
 * a win, a draw or the side to move from the cells alone. The copy constructor lets moves be tried
 * on a copy without touching the original.
 */
package org.zalrelin.midp.tictactoe;

class BoardModel implements TTTProto {
    private static final int SIZE = 3;
    /**
     * The eight winning lines as flat indexes: three rows, three columns and two diagonals.
     */
    private static final int[][] LINES = {
        {0, 1, 2}, {3, 4, 5}, {6, 7, 8},
        {0, 3, 6}, {1, 4, 7}, {2, 5, 8},
        {0, 4, 8}, {2, 4, 6}
    };
    /**
     * A new array holds 0, which is EMPTY, so a fresh board starts empty without calling clear().
     */
    private int[] cells = new int[SIZE * SIZE];
    private int turn = X;

    BoardModel() {
    }

    BoardModel(BoardModel other) {
        System.arraycopy(other.cells, 0, this.cells, 0, this.cells.length);
        this.turn = other.turn;
    }

    int getSize() {
        return SIZE;
    }

    void clear() {
        for (int i = 0; i < this.cells.length; i++) {
            this.cells[i] = EMPTY;
        }
        this.turn = X;
    }

    int getCell(int col, int row) {
        return this.cells[row * SIZE + col];
    }

    int getTurn() {
        return this.turn;
    }

    boolean isPlaying() {
        int state = this.getState();
        return state == STATE_X_TO_MOVE || state == STATE_O_TO_MOVE;
    }

    boolean canPlace(int col, int row) {
        return this.isPlaying() && this.getCell(col, row) == EMPTY;
    }

    /**
     * No check is made here, so callers test canPlace first; otherwise a mark is overwritten and
     * the turn still flips.
     */
    void place(int col, int row) {
        this.cells[row * SIZE + col] = this.turn;
        this.turn = this.turn == X ? O : X;
    }

    // a move is the cell's index, row * size + col
    void applyMove(int move) {
        this.place(move % SIZE, move / SIZE);
    }

    int getState() {
        // Lines are checked before fullness, so a board filled by a winning last move reports the
        // win, not a draw.
        for (int i = 0; i < LINES.length; i++) {
            int mark = this.cells[LINES[i][0]];
            if (mark != EMPTY && mark == this.cells[LINES[i][1]] && mark == this.cells[LINES[i][2]]) {
                return mark == X ? STATE_X_WON : STATE_O_WON;
            }
        }
        for (int i = 0; i < this.cells.length; i++) {
            if (this.cells[i] == EMPTY) {
                return this.turn == X ? STATE_X_TO_MOVE : STATE_O_TO_MOVE;
            }
        }
        return STATE_DRAW;
    }
}
