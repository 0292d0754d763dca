/*
 * Draws and runs a tic-tac-toe board on a canvas, with the human moving a cursor by keypad digits,
 * arrow keys or pointer and an AiThread computing the other side's moves. Every change is rendered
 * into an off-screen buffer by redrawBoard, and paint only copies that buffer to the screen. Human
 * moves go through placeMark and AI results come back through applyAiMove; both end in refresh,
 * which sets the status text from the board state and starts the AI when the board's turn equals
 * currentPlayer. aiThread holds the single search in progress: stopAi and applyAiMove clear it,
 * and startAi throws if one is already set.
 */
package org.zalrelin.midp.tictactoe;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.zalrelin.midp.common.SplashScreen;

class GameCanvas extends Canvas
implements TTTProto {
    private static final String MESSAGE_1 = "";
    private static final String MESSAGE_2 = "";
    private static final String MESSAGE_3 = "";
    private static final String MESSAGE_4 = "";
    private static final String MESSAGE_5 = "";
    private static final String MESSAGE_6 = "";
    private static final String MESSAGE_7 = "";
    private static final String MESSAGE_8 = "";
    /**
     * Text drawn under the grid by redrawBoard; startAi, placeMark and refresh replace it.
     */
    private String status = "";
    TicTacToe game;
    HttpConnection connection;
    private Font smallFont;
    private Font largeFont;
    /**
     * Screen-sized off-screen image that holds all drawing; paint copies it to the screen.
     */
    private Image buffer = null;
    private int width;
    private int height;
    private int cellWidth;
    private int cellHeight;
    private int offsetX;
    private int offsetY;
    /**
     * Pixel side of the square grid; redrawBoard also uses it as the y position of the status
     * text.
     */
    private int boardSize;
    /**
     * Inset of X and O marks from the cell edges; the constructor recomputes it from the cell
     * width.
     */
    private int margin = 4;
    private BoardModel board;
    private AiThread aiThread = null;
    /**
     * The mark the AI plays. Input handlers ignore events while the board's turn equals it, and
     * opponent() gives the human's mark.
     */
    private int currentPlayer = O;
    /**
     * Cursor cell, kept between 0 and the board size minus 1; key moves wrap around at the edges.
     */
    int cursorRow = 0;
    int cursorCol = 0;

    /**
     * While TicTacToe.counter is zero, cells are made square using the smaller of the width share
     * and the height left after one small-font status line. For example, on a 176 by 208 screen
     * with a 14 pixel font and a 3 by 3 board, width gives 58 and height gives 64, so both become
     * 58; boardSize is then 174, offsetX is 1 and margin is 11.
     */
    GameCanvas(TicTacToe t) {
        super();
        int l = TicTacToe.counter;
        this.game = t;
        this.board = new BoardModel();
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.buffer = Image.createImage(this.width, this.height);
        this.cellWidth = this.width / this.board.getSize();
        this.cellHeight = (this.height - this.smallFont.getHeight()) / this.board.getSize();
        if (l == 0) {
            if (this.cellHeight < this.cellWidth) {
                this.cellWidth = this.cellHeight;
                if (l != 0) {
                    this.cellHeight = this.cellWidth;
                }
            } else {
                this.cellHeight = this.cellWidth;
            }
        } else {
            this.cellHeight = this.cellWidth;
        }
        this.boardSize = this.cellWidth * this.board.getSize();
        // The minus is applied before the shift, so this is half of the spare width, clamped so it
        // is never negative.
        this.offsetX = Math.max(0, this.width - this.boardSize >> 1);
        this.offsetY = 0;
        this.margin = Math.max(3, this.cellWidth / 5);
        this.redrawBoard();
        this.currentPlayer = O;
        // reset clears the board, and its refresh starts the AI at once if the cleared board's
        // turn equals currentPlayer.
        this.reset();
        // TicTacToe.counter advances past its value on entry only when SplashScreen.counter is
        // nonzero.
        if (SplashScreen.counter != 0) {
            TicTacToe.counter = l + 1;
        }
    }

    void reset() {
        // Aborts and forgets any running AI search before the board is cleared.
        this.stopAi();
        this.board.clear();
        this.refresh();
    }

    void show() {
        this.game.display.setCurrent(this);
        this.refresh();
    }

    void showMenu() {
        this.stopAi();
        // Passes this canvas and the human's mark to the result screen.
        this.game.display.setCurrent(new ResultScreen(this, this.opponent()));
    }

    /**
     * Makes player the human's mark. If player is not already opponent(), currentPlayer switches
     * to the other mark. For example, with currentPlayer O the human is X; setPlayer(O) sets
     * currentPlayer to X, and refresh then starts the AI if it is X's turn.
     */
    void setPlayer(int player) {
        this.game.display.setCurrent(this);
        if (player != this.opponent()) {
            this.currentPlayer = player == O ? X : O;
        }
        this.refresh();
    }

    int opponent() {
        return this.currentPlayer == O ? X : O;
    }

    protected void paint(Graphics g) {
        g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Pushes the current buffer to the screen each time the canvas is shown again.
     */
    protected void showNotify() {
        this.repaint();
    }

    /**
     * Rebuilds the whole buffer: a white fill, the n-1 inner grid lines each way, the cursor box,
     * X as two diagonals and O as a full circle, both inset by margin, and the status text below
     * the grid. Callers follow it with repaint.
     */
    private void redrawBoard() {
        Graphics g = this.buffer.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setFont(this.smallFont);
        int n = this.board.getSize();
        g.setColor(0);
        // grid lines between the cells
        for (int i = 1; i < n; i++) {
            g.drawLine(this.offsetX + i * this.cellWidth, this.offsetY, this.offsetX + i * this.cellWidth, this.offsetY + n * this.cellHeight);
            g.drawLine(this.offsetX, this.offsetY + i * this.cellHeight, this.offsetX + n * this.cellWidth, this.offsetY + i * this.cellHeight);
        }
        this.drawCursor(g, this.cursorRow, this.cursorCol);
        for (int row = 0; row < n; row++) {
            for (int col = 0; col < n; col++) {
                // getCell takes the column first and the row second.
                switch (this.board.getCell(col, row)) {
                    case X: {
                        g.drawLine(this.offsetX + col * this.cellWidth + this.margin, this.offsetY + row * this.cellHeight + this.margin, this.offsetX + (col + 1) * this.cellWidth - this.margin, this.offsetY + (row + 1) * this.cellHeight - this.margin);
                        g.drawLine(this.offsetX + col * this.cellWidth + this.margin, this.offsetY + (row + 1) * this.cellHeight - this.margin, this.offsetX + (col + 1) * this.cellWidth - this.margin, this.offsetY + row * this.cellHeight + this.margin);
                        break;
                    }
                    case O: {
                        g.drawArc(this.offsetX + col * this.cellWidth + this.margin, this.offsetY + row * this.cellHeight + this.margin, this.cellWidth - 2 * this.margin, this.cellHeight - 2 * this.margin, 0, 360);
                        break;
                    }
                }
            }
        }
        g.setColor(0);
        g.drawString(this.status, 0, this.boardSize, Graphics.TOP | Graphics.LEFT);
    }

    private void drawCursor(Graphics g, int row, int col) {
        g.setColor(0);
        g.drawRect(this.offsetX + col * this.cellWidth + 2, this.offsetY + row * this.cellHeight + 2, this.cellWidth - 4, this.cellHeight - 4);
    }

    protected void pointerPressed(int x, int y) {
        // The turn and playing checks run under the canvas lock, the same lock applyAiMove takes
        // when it clears aiThread.
        synchronized (this) {
            if (!this.board.isPlaying()) return;
            if (this.board.getTurn() == this.currentPlayer) return;
        }
        // Integer division truncates toward zero, so a tap up to one cell left of or above the
        // board still yields 0. That is why the raw coordinates are tested next. For example, x =
        // offsetX - 5 with 58 pixel cells gives column 0.
        int col = (x - this.offsetX) / this.cellWidth;
        int row = (y - this.offsetY) / this.cellHeight;
        if (x < this.offsetX || y < this.offsetY) return;
        // Rejects taps below or to the right of the grid, such as the status line.
        if (col >= this.board.getSize() || row >= this.board.getSize()) return;
        this.cursorCol = col;
        this.cursorRow = row;
        this.redrawBoard();
        this.repaint();
        this.placeMark();
    }

    public void keyPressed(int keyCode) {
        synchronized (this) {
            if (!this.board.isPlaying()) return;
            if (this.board.getTurn() == this.currentPlayer) return;
        }
        int action = this.getGameAction(keyCode);
        // '5' or fire
        if (keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE) {
            this.placeMark();
            return;
        }
        // '8' or down
        if (keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN) {
            ++this.cursorRow;
            if (this.cursorRow >= this.board.getSize()) {
                this.cursorRow = 0;
            }
            this.redrawBoard();
            this.repaint();
            return;
        }
        // '2' or up
        if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP) {
            // Stepping up from row 0 wraps to the last row, row 2 on a 3 by 3 board.
            --this.cursorRow;
            if (this.cursorRow < 0) {
                this.cursorRow = this.board.getSize() - 1;
            }
            this.redrawBoard();
            this.repaint();
            return;
        }
        // '4' or left
        if (keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT) {
            --this.cursorCol;
            if (this.cursorCol < 0) {
                this.cursorCol = this.board.getSize() - 1;
            }
            this.redrawBoard();
            this.repaint();
            return;
        }
        // '6' or right
        if (keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT) {
            ++this.cursorCol;
            if (this.cursorCol >= this.board.getSize()) {
                this.cursorCol = 0;
            }
            this.redrawBoard();
            this.repaint();
            return;
        }
        // Any other key changes nothing and only repaints.
        this.repaint();
    }

    void stopAi() {
        if (this.aiThread == null) {
            return;
        }
        this.aiThread.abort();
        this.aiThread = null;
        // Only reached when a search was actually running.
        MessageLog.log(GameCanvas.decrypt(""));
    }

    private void startAi() {
        // At most one search may exist; a second start is treated as a fatal error rather than
        // ignored.
        if (this.aiThread != null) {
            MessageLog.log(GameCanvas.decrypt(""));
            throw new Error(GameCanvas.decrypt(""));
        }
        // The status is drawn before the thread starts, so it stays visible for the whole search.
        this.status = GameCanvas.decrypt("");
        this.redrawBoard();
        this.repaint();
        this.aiThread = new AiThread(this, this.board);
        this.aiThread.start();
    }

    /**
     * While TicTacToe.counter is zero, a legal cursor cell is placed and refresh may start the AI,
     * then the board is redrawn and true is returned. An occupied or illegal cell sets a status
     * message and returns false.
     */
    private boolean placeMark() {
        int l = TicTacToe.counter;
        boolean placed = this.board.canPlace(this.cursorCol, this.cursorRow);
        if (l == 0) {
            if (placed) {
                this.board.place(this.cursorCol, this.cursorRow);
                this.refresh();
                if (l == 0) {
                    this.redrawBoard();
                    this.repaint();
                    return true;
                }
            }
            this.status = GameCanvas.decrypt("");
            this.redrawBoard();
            this.repaint();
            placed = false;
        }
        return placed;
    }

    void applyAiMove(int move) {
        MessageLog.log(GameCanvas.decrypt(""));
        // aiThread is cleared before the move is applied, so the refresh that follows can start
        // the next search without startAi throwing.
        synchronized (this) {
            this.aiThread = null;
        }
        this.board.applyMove(move);
        this.refresh();
    }

    /**
     * While TicTacToe.counter is zero, each state selects its own status text and breaks. result
     * is then reduced to 1 while the game is still playing and 0 otherwise. When the game is
     * playing and it is the AI's turn, startAi does the drawing; in every other case the board is
     * redrawn, then repainted.
     */
    private void refresh() {
        int l = TicTacToe.counter;
        int result = this.board.getState();
        if (l == 0) {
            switch (result) {
                case STATE_X_TO_MOVE: {
                    this.status = GameCanvas.decrypt("");
                    if (l == 0) break;
                }
                case STATE_O_TO_MOVE: {
                    this.status = GameCanvas.decrypt("");
                    if (l == 0) break;
                }
                case STATE_X_WON: {
                    this.status = GameCanvas.decrypt("");
                    if (l == 0) break;
                }
                case STATE_O_WON: {
                    this.status = GameCanvas.decrypt("");
                    if (l == 0) break;
                }
                case STATE_DRAW: {
                    this.status = GameCanvas.decrypt("");
                    if (l == 0) break;
                }
                case 5: {
                    this.status = GameCanvas.decrypt("");
                }
            }
            result = this.board.isPlaying() ? 1 : 0;
        }
        if (result != 0) {
            if (l == 0) {
                if (this.board.getTurn() == this.currentPlayer) {
                    this.startAi();
                    return;
                }
                this.redrawBoard();
            }
        } else {
            this.redrawBoard();
        }
        this.repaint();
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(String encrypted) {
        char[] chars = encrypted.toCharArray();
        int len = chars.length;
        int i = 0;
        while (i < len) {
            int c = chars[i];
            // Uses the same five-step cycle as SplashScreen's method but different key values, so
            // the two methods are not interchangeable.
            switch (i % 5) {
                case 0: {
                    c ^= 1;
                    break;
                }
                case 1: {
                    c ^= 80;
                    break;
                }
                case 2: {
                    c ^= 34;
                    break;
                }
                case 3: {
                    c ^= 93;
                    break;
                }
                default: {
                    c ^= 67;
                }
            }
            chars[i] = (char) c;
            i++;
        }
        return new String(chars);
    }
}
