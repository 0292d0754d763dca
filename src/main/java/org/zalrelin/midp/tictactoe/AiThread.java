package org.zalrelin.midp.tictactoe;

// Finds the computer's move by a search of the whole game tree (minimax)
class AiThread extends Thread implements TTTProto {
    private GameCanvas canvas;
    private BoardModel board;
    /**
     * Volatile so that an abort set from another thread is seen by run().
     */
    private volatile boolean aborted = false;
    private int bestMove = -1;

    AiThread(GameCanvas canvas, BoardModel board) {
        this.canvas = canvas;
        // Searches its own copy, so moves made on the player's board during the search leave it
        // untouched.
        this.board = new BoardModel(board);
    }

    void abort() {
        this.aborted = true;
    }

    public void run() {
        // On a finished board the search returns before trying any move, so -1 is passed on.
        this.search(this.board, 0);
        // An aborted search still runs to its end; only its result is dropped.
        if (!this.aborted) {
            this.canvas.applyAiMove(this.bestMove);
        }
    }

    // the score for the mark to move: a sooner win scores higher, a later loss less low
    private int search(BoardModel board, int depth) {
        int state = board.getState();
        if (state == STATE_DRAW) {
            return 0;
        }
        // A loss at depth 2 scores -8 and one at depth 4 scores -6; one level up, a win at depth 1
        // scores 9 for the mover.
        if (state == STATE_X_WON || state == STATE_O_WON) {
            // the mark that moved last has won
            return depth - 10;
        }
        // Below every real score (-9 to 9), so at depth 0 the first empty cell always sets
        // bestMove.
        int best = -10;
        for (int move = 0; move < board.getSize() * board.getSize(); move++) {
            if (board.getCell(move % board.getSize(), move / board.getSize()) != EMPTY) {
                continue;
            }
            BoardModel next = new BoardModel(board);
            next.applyMove(move);
            int score = -this.search(next, depth + 1);
            // Strictly greater keeps the lowest index among moves that score the same.
            if (score > best) {
                best = score;
                if (depth == 0) {
                    this.bestMove = move;
                }
            }
        }
        return best;
    }
}
