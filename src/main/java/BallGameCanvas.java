/*
 * Runs a same-color ball clearing puzzle on a Nokia full-screen canvas: a grid of 9 columns by 11
 * rows of colored balls, a cursor moved by keys, and a scorecard of lifetime statistics.
 * keyPressed moves the cursor, and through selectGroup it marks a ball that has a same-colored
 * neighbor. After that, each paint advances one step of the clearing stage held in subState:
 * removeMatches floods the group, dropBlocks pulls balls down, collapseColumns shifts columns left
 * and checkMoves looks for any remaining pair. The stages advance only when paint runs, so they
 * share the grid, score and the reused pendingCount counter across frames, and newGame must have
 * built the grid before the field is painted. Results feed high, low, average and time statistics,
 * which saveState writes and loadState reads back as one delimited string.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One canvas serves both the playing field (gameState 0) and the scorecard (gameState 1). The
 * paused flag also means the images are unloaded, which keeps paint from drawing null images.
 */
final class BallGameCanvas extends FullCanvas {

    /**
     * Supplies the screen size, display, clock, menu canvas and sounds. Sounds are started or
     * stopped only when its soundMode is 0.
     */
    ShinyDiscoBalls_N40 midlet;

    // 0 = playing field, 1 = scorecard
    byte gameState;

    // 0 = waiting for input, 1..4 = clearing stages, 9/10 = game over
    byte subState;

    /**
     * Copied once from the midlet in the constructor; used to center the game-over image, the
     * scorecard text and the pause bar.
     */
    int screenWidth;

    int screenHeight;

    int cols = 9;

    int rows = 11;

    /**
     * Counts frames painted since newGame. totalTime advances on every tenth frame of the playing
     * field.
     */
    int frameCount;

    /**
     * Sum of the squares of every group cleared this game, drawn by drawScore.
     */
    int score;

    /**
     * Cycles 0, 1, ..., 1000, 0. The midlet clock gains a second whenever the value is a multiple
     * of 10.
     */
    int ticks;

    /**
     * Set by unloadImages and by the pause key, cleared by loadImages. While it is set, paint
     * draws only the pause bar and keyPressed ignores every key except the pause key.
     */
    boolean paused;

    Random random = new Random();

    Image menuBackground;

    Image background;

    Image selectImage;

    Image gameOverImage;

    Image[] ballImages;

    Image[] digitImages;

    /**
     * Indexed [row][col], with row 0 drawn lowest on screen. A value of 1..5 is a ball color, 0 is
     * a cell of the group being cleared, -1 was emptied by dropping and -2 by a column shift. Only
     * values 0 and up are drawn.
     */
    int[][] grid;

    /**
     * Column 0 is drawn at the left edge; moving right past the last column wraps to 0.
     */
    int cursorCol;

    /**
     * Row 0 is the bottom row on screen. newGame starts the cursor on the top row.
     */
    int cursorRow;

    /**
     * Color of the group being cleared; removeMatches spreads only into cells of this value.
     */
    int matchColor;

    /**
     * Size of the group cleared so far. paint also draws it as digits on each cleared cell.
     */
    int matchCount;

    /**
     * Running total of shifts that started from a column emptied by dropping. dropBlocks resets it
     * to 0 before collapseColumns begins.
     */
    int emptyColumns;

    /**
     * Reused by every stage. It holds the last pass's match total in removeMatches, the cleared
     * cells still left in dropBlocks and the last pass's shift total in collapseColumns; in
     * checkMoves it is a found-a-pair flag. Each stage relies on the value the stage before left
     * in it.
     */
    int pendingCount;

    /**
     * Balls cleared this game; checkMoves compares it against 156.
     */
    int totalCleared;

    /**
     * gamesPlayed, highScore, lowScore, avgScore and totalTime are the values saveState writes and
     * loadState restores.
     */
    int gamesPlayed;

    int highScore;

    int lowScore;

    int avgScore;

    /**
     * Counted on every tenth frame of the playing field and shown on the scorecard as seconds.
     */
    int totalTime;

    /**
     * Last record built by saveState, kept after it is passed to ScoreSaver.
     */
    String saveData;

    /**
     * Builds no grid and loads no images. newGame must build the grid and showNotify must load the
     * images before the playing field is painted.
     */
    public BallGameCanvas(ShinyDiscoBalls_N40 midlet) {
        this.midlet = midlet;
        this.screenWidth = midlet.width;
        this.screenHeight = midlet.height;
    }

    /**
     * Asks the menu canvas to release its images, then loads this canvas's backgrounds, cursor,
     * game-over image, six ball images and ten digit images.
     */
    public final void loadImages() {
        this.midlet.menuCanvas.releaseImages();

        try {
            this.menuBackground = Image.createImage("/mbg.png");
            this.selectImage = Image.createImage("/select.png");
            this.gameOverImage = Image.createImage("/gameover.png");
            this.background = Image.createImage("/bg.png");
            // Ball image 0 is drawn for cleared cells and images 1..5 for the five ball colors
            // newGame deals.
            this.ballImages = new Image[6];

            int i;
            for(i = 0; i < this.ballImages.length; ++i) {
                this.ballImages[i] = Image.createImage("/ball" + i + ".png");
            }

            this.digitImages = new Image[10];

            for(i = 0; i < this.digitImages.length; ++i) {
                this.digitImages[i] = Image.createImage("/cn" + i + ".png");
            }
        } catch (Exception e) {
            System.out.println("Error in image loading" + e);
        }

        // Clearing paused here means that every time the canvas is shown, play resumes without a
        // key press.
        this.paused = false;
    }

    /**
     * Drops every image reference and requests garbage collection. Setting paused below stops
     * paint from reaching the null images.
     */
    public final void unloadImages() {
        try {
            this.menuBackground = null;
            this.selectImage = null;
            this.ballImages = null;
            this.digitImages = null;
            this.background = null;
            this.gameOverImage = null;
            System.gc();
        } catch (Exception e) {
            System.out.println("Error in image loading" + e);
        }

        this.paused = true;
    }

    /**
     * Runs each time the canvas becomes visible, so the images are reloaded and play is unpaused
     * on every return from the menu.
     */
    public final void showNotify() {
        this.loadImages();
    }

    /**
     * While not paused, draws the active screen and, on the playing field, runs one step of the
     * current clearing stage after drawing. Because of that order, a frame shows the grid as it
     * was before that step.
     */
    public final void paint(Graphics graphics) {
        if (!this.paused) {
            // ticks goes 999 to 1000, then back to 0. Both 1000 and 0 are multiples of 10, so the
            // clock gains a second on each of two frames in a row at the wrap.
            this.ticks = this.ticks < 1000 ? this.ticks + 1 : 0;
            if (this.ticks % 10 == 0) {
                ++this.midlet.clock.seconds;
            }

            graphics.setColor(0, 0, 0);
            // Clears a fixed 250 by 320 area, whatever the actual screen size is.
            graphics.fillRect(0, 0, 250, 320);
            ++this.frameCount;
            int row;
            int col;
            switch(this.gameState) {
                case 0:
                    if (this.frameCount % 10 == 0) {
                        ++this.totalTime;
                    }

                    graphics.drawImage(this.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

                    for(row = 0; row < this.rows; ++row) {
                        for(col = 0; col < this.cols; ++col) {
                            // Negative cells (-1 or -2) are empty and are skipped, which lets the
                            // board empty visibly as balls drop and columns shift.
                            if (this.grid[row][col] >= 0 && this.grid[row][col] <= 6) {
                                // Cells are laid out by image size. For example, with balls h
                                // pixels high, row 0 is drawn at y 136 and row 2 at y 136 - 2h, so
                                // higher rows are drawn further up.
                                graphics.drawImage(this.ballImages[this.grid[row][col]], 5 + col * this.ballImages[0].getWidth(), 136 - row * this.ballImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
                                if (this.grid[row][col] == 0) {
                                    // cleared cells show the current match count
                                    if (this.matchCount >= 0 && this.matchCount <= 9) {
                                        graphics.drawImage(this.digitImages[this.matchCount], 5 + col * this.ballImages[0].getWidth() + this.ballImages[0].getWidth() / 2, 136 - row * this.ballImages[0].getHeight() + this.ballImages[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                                    } else if (this.matchCount >= 10 && this.matchCount <= 99) {
                                        graphics.drawImage(this.digitImages[this.matchCount / 10], 5 + col * this.ballImages[0].getWidth() + this.ballImages[0].getWidth() / 2, 136 - row * this.ballImages[0].getHeight() + this.ballImages[0].getHeight() / 2, Graphics.RIGHT | Graphics.VCENTER);
                                        // Ones digit; for example, 47 - 4*10 = 7. The RIGHT and
                                        // LEFT anchors place the tens digit left of the cell centre
                                        // and the ones digit right of it.
                                        graphics.drawImage(this.digitImages[this.matchCount - this.matchCount / 10 * 10], 5 + col * this.ballImages[0].getWidth() + this.ballImages[0].getWidth() / 2, 136 - row * this.ballImages[0].getHeight() + this.ballImages[0].getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
                                    }
                                }
                            }
                        }
                    }

                    // The cursor frame uses the same layout as the balls, raised by one pixel.
                    graphics.drawImage(this.selectImage, 5 + this.ballImages[0].getWidth() * this.cursorCol, 136 - this.ballImages[0].getHeight() * this.cursorRow - 1, Graphics.TOP | Graphics.LEFT);
                    // Bottom-anchored at the screen height, so this image covers the area below
                    // the board where drawScore then writes the digits.
                    graphics.drawImage(this.background, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    this.drawScore(graphics);
                    // Each paint runs exactly one step of the active stage. Stages 1 to 4 move
                    // themselves on to the next stage, and 9 and 10 wait on the select key.
                    switch(this.subState) {
                        case 1:
                            this.removeMatches();
                            break;
                        case 2:
                            this.dropBlocks();
                            break;
                        case 3:
                            this.collapseColumns();
                            break;
                        case 4:
                            this.checkMoves();
                            break;
                        case 9:
                            graphics.drawImage(this.gameOverImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case 10:
                            graphics.drawImage(this.gameOverImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                case 1:
                    // Scorecard screen: the play image from the menu canvas, the statistics and a
                    // prompt to press '#'.
                    graphics.drawImage(this.midlet.menuCanvas.playImage, this.midlet.width / 2, this.screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER);
                    FontRenderer.drawText(graphics, "Scorecard", this.screenWidth / 2, 40, Graphics.TOP | Graphics.LEFT);
                    FontRenderer.drawText(graphics, "games played:" + this.gamesPlayed, this.screenWidth / 2, 55, Graphics.TOP | Graphics.LEFT);
                    FontRenderer.drawText(graphics, "high score:" + this.highScore, this.screenWidth / 2, 65, Graphics.TOP | Graphics.LEFT);
                    FontRenderer.drawText(graphics, "low score:" + this.lowScore, this.screenWidth / 2, 75, Graphics.TOP | Graphics.LEFT);
                    FontRenderer.drawText(graphics, "avg score:" + this.avgScore, this.screenWidth / 2, 85, Graphics.TOP | Graphics.LEFT);
                    FontRenderer.drawText(graphics, "total time", this.screenWidth / 2, 95, Graphics.TOP | Graphics.LEFT);
                    // Splits totalTime into hours, minutes and seconds with integer division. For
                    // example, 3725 gives 3725/3600 = 1 hour, then (3725 - 3600)/60 = 2 minutes,
                    // and 125 - 120 = 5 seconds.
                    FontRenderer.drawText(graphics, "" + this.totalTime / 3600 + "hrs./" + (this.totalTime - this.totalTime / 3600 * 3600) / 60 + "mins./" + (this.totalTime - this.totalTime / 3600 * 3600 - (this.totalTime - this.totalTime / 3600 * 3600) / 60 * 60) + "secs.", this.screenWidth / 2, 105, Graphics.TOP | Graphics.LEFT);
                    FontRenderer.drawText(graphics, "press \'#\' to", this.screenWidth / 2, 130, Graphics.TOP | Graphics.LEFT);
                    FontRenderer.drawText(graphics, "submit score", this.screenWidth / 2, 140, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // While paused, both sounds are stopped and a gray "PAUSED" bar is drawn over the
            // middle of the screen. The screen is not cleared first.
            if (this.midlet.soundMode == 0) {
                try {
                    this.midlet.clearSound.stop();
                } catch (Exception e) {
                }

                try {
                    this.midlet.moveSound.stop();
                } catch (Exception e) {
                }
            }

            graphics.setColor(200, 200, 200);
            graphics.fillRect(0, this.screenHeight / 2 - 10, this.screenWidth, 20);
            graphics.setColor(0, 0, 0);
            graphics.drawString("PAUSED", this.screenWidth / 2, this.screenHeight / 2 - 6, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Key codes -1 to -7 are paired with the keypad digits (up with 2, down with 8, left with 4,
     * right with 6, select with 5). Each guarded case breaks only when not paused. When paused, it
     * falls through every later case to the break after KEY_NUM0, so only the pause keys do
     * anything.
     */
    public final void keyPressed(int keyCode) {
        switch(keyCode) {
            // On the playing field these keys toggle pause. On the scorecard they save the
            // statistics and return to the menu without starting a game.
            case -7:
            case KEY_POUND:
                switch(this.gameState) {
                    case 0:
                        this.paused = !this.paused;
                        this.repaint();
                        return;
                    case 1:
                        this.saveState();
                        this.returnToMenu();
                        return;
                    default:
                        return;
                }
            // Leaves for the menu with screenState 15. The game state is kept, so showing the
            // canvas again resumes where play stopped.
            case -6:
            case KEY_STAR:
                if (!this.paused) {
                    ShinyDiscoBalls_N40.screenState = 15;
                    this.midlet.display.setCurrent(this.midlet.menuCanvas);
                    break;
                }
            // Select acts only while waiting for input (selectGroup) or after game over. On the
            // scorecard it starts a new game or hands the score to the menu.
            case -5:
            case KEY_NUM5:
                if (!this.paused) {
                    switch(this.gameState) {
                        case 0:
                            switch(this.subState) {
                                case 0:
                                    this.selectGroup();
                                    break;
                                case 9:
                                case 10:
                                    // After a game over, the statistics are updated once, and then
                                    // the scorecard is shown.
                                    ++this.gamesPlayed;
                                    // A lowScore of 0 counts as not set, so any score replaces it.
                                    // For example, low 0 and score 40 gives low 40.
                                    if (this.lowScore == 0 || this.score < this.lowScore) {
                                        this.lowScore = this.score;
                                    }

                                    if (this.score > this.highScore) {
                                        this.highScore = this.score;
                                    }

                                    // Integer running mean. For example, avg 100 after 2 games,
                                    // then a score of 130 in game 3, gives (100*2 + 130)/3 = 110.
                                    // The remainder is dropped each time.
                                    this.avgScore = (this.avgScore * (this.gamesPlayed - 1) + this.score) / this.gamesPlayed;
                                    this.gameState = 1;
                            }
                            break;
                        case 1:
                            // Slot 5 holds the score for the menu canvas, beyond the five ranked
                            // entries compared below.
                            this.midlet.menuCanvas.topScores[5] = this.score;
                            this.saveState();
                            // The name entry and country picker read this score, so the new game
                            // waits for the menu's Play Again.
                            if (this.score >= this.midlet.menuCanvas.topScores[0] || this.score >= this.midlet.menuCanvas.topScores[1] || this.score >= this.midlet.menuCanvas.topScores[2] || this.score >= this.midlet.menuCanvas.topScores[3] || this.score >= this.midlet.menuCanvas.topScores[4]) {
                                this.returnToMenu();
                                return;
                            }

                            // The score did not reach any of the five ranked entries, so a fresh
                            // grid is dealt and play resumes at once.
                            this.newGame();
                            this.gameState = 0;
                    }
                    break;
                }
            case -4:
            case KEY_NUM6:
                if (!this.paused) {
                    switch(this.gameState) {
                        case 0:
                            switch(this.subState) {
                                case 0:
                                    if (this.midlet.soundMode == 0) {
                                        try {
                                            this.midlet.moveSound.start();
                                        } catch (Exception e) {
                                        }
                                    }

                                    // Right: column 8 wraps to 0.
                                    this.cursorCol = this.cursorCol < this.cols - 1 ? this.cursorCol + 1 : 0;
                                    break;
                            }
                    }
                    break;
                }
            case -3:
            case KEY_NUM4:
                if (!this.paused) {
                    switch(this.gameState) {
                        case 0:
                            switch(this.subState) {
                                case 0:
                                    if (this.midlet.soundMode == 0) {
                                        try {
                                            this.midlet.moveSound.start();
                                        } catch (Exception e) {
                                        }
                                    }

                                    // Left: column 0 becomes cols - 1 = 8, and any other column
                                    // steps down by one.
                                    this.cursorCol = (this.cursorCol > 0 ? this.cursorCol : this.cols) - 1;
                                    break;
                            }
                    }
                    break;
                }
            case -2:
            case KEY_NUM8:
                if (!this.paused) {
                    switch(this.gameState) {
                        case 0:
                            switch(this.subState) {
                                case 0:
                                    if (this.midlet.soundMode == 0) {
                                        try {
                                            this.midlet.moveSound.start();
                                        } catch (Exception e) {
                                        }
                                    }

                                    // Moves down on screen, because row numbers fall toward the
                                    // bottom. Row 0 wraps to row 10.
                                    this.cursorRow = (this.cursorRow > 0 ? this.cursorRow : this.rows) - 1;
                                    break;
                            }
                    }
                    break;
                }
            case -1:
            case KEY_NUM2:
                if (!this.paused) {
                    switch(this.gameState) {
                        case 0:
                            switch(this.subState) {
                                case 0:
                                    if (this.midlet.soundMode == 0) {
                                        try {
                                            this.midlet.moveSound.start();
                                        } catch (Exception e) {
                                        }
                                    }

                                    // Moves up on screen; the top row (10) wraps to row 0.
                                    this.cursorRow = this.cursorRow < this.rows - 1 ? this.cursorRow + 1 : 0;
                                    break;
                            }
                    }
                    break;
                }
            // These keys do nothing. The break below ends the fall-through that paused presses
            // take from the cases above.
            case KEY_NUM0:
                if (!this.paused) {
                }
                break;
            case KEY_NUM1:
                if (!this.paused) {
                }
                break;
            case KEY_NUM3:
                if (!this.paused) {
                }
                break;
            case KEY_NUM7:
                if (!this.paused) {
                }
                break;
            case KEY_NUM9:
                if (!this.paused) {
                }
        }

    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * Sets the menu's screen state to 13 and shows the menu canvas.
     */
    private void returnToMenu() {
        ShinyDiscoBalls_N40.screenState = 13;
        this.midlet.display.setCurrent(this.midlet.menuCanvas);
    }

    // parses the "@high/low*avg~games(time)" record written by saveState
    final void loadState(String data) {
        try {
            this.highScore = Integer.parseInt(data.substring(data.indexOf('@') + 1, data.indexOf('/')));
            this.lowScore = Integer.parseInt(data.substring(data.indexOf('/') + 1, data.indexOf('*')));
            this.avgScore = Integer.parseInt(data.substring(data.indexOf('*') + 1, data.indexOf('~')));
            this.gamesPlayed = Integer.parseInt(data.substring(data.indexOf('~') + 1, data.indexOf('(')));
            this.totalTime = Integer.parseInt(data.substring(data.indexOf('(') + 1, data.indexOf(')')));
        } catch (Exception e) {
            // Fields are assigned in order, so after a bad field the earlier ones keep their new
            // values and the later ones keep their old ones.
            e.printStackTrace();
        }

    }

    /**
     * Starts a clear only when the cursor is on a ball that has at least one same-colored neighbor
     * up, down, left or right. A lone ball or an empty cell leaves subState at 0. The border cases
     * keep every neighbor index inside the grid.
     */
    private void selectGroup() {
        this.matchCount = 0;
        this.matchColor = 0;
        this.pendingCount = 0;
        // Only positive cells are balls. 0, -1 and -2 cannot start a group.
        if (this.grid[this.cursorRow][this.cursorCol] > 0) {
            if (this.cursorCol > 0 && this.cursorCol < this.cols - 1) {
                if (this.cursorRow > 0 && this.cursorRow < this.rows - 1) {
                    if (this.grid[this.cursorRow][this.cursorCol - 1] == this.grid[this.cursorRow][this.cursorCol] || this.grid[this.cursorRow][this.cursorCol + 1] == this.grid[this.cursorRow][this.cursorCol] || this.grid[this.cursorRow + 1][this.cursorCol] == this.grid[this.cursorRow][this.cursorCol] || this.grid[this.cursorRow - 1][this.cursorCol] == this.grid[this.cursorRow][this.cursorCol]) {
                        this.matchColor = this.grid[this.cursorRow][this.cursorCol];
                        ++this.matchCount;
                        this.grid[this.cursorRow][this.cursorCol] = 0;
                    }
                } else if (this.cursorRow == 0) {
                    if (this.grid[this.cursorRow][this.cursorCol - 1] == this.grid[this.cursorRow][this.cursorCol] || this.grid[this.cursorRow][this.cursorCol + 1] == this.grid[this.cursorRow][this.cursorCol] || this.grid[this.cursorRow + 1][this.cursorCol] == this.grid[this.cursorRow][this.cursorCol]) {
                        this.matchColor = this.grid[this.cursorRow][this.cursorCol];
                        ++this.matchCount;
                        this.grid[this.cursorRow][this.cursorCol] = 0;
                    }
                } else if (this.cursorRow == this.rows - 1 && (this.grid[this.cursorRow][this.cursorCol - 1] == this.grid[this.cursorRow][this.cursorCol] || this.grid[this.cursorRow][this.cursorCol + 1] == this.grid[this.cursorRow][this.cursorCol] || this.grid[this.cursorRow - 1][this.cursorCol] == this.grid[this.cursorRow][this.cursorCol])) {
                    this.matchColor = this.grid[this.cursorRow][this.cursorCol];
                    ++this.matchCount;
                    this.grid[this.cursorRow][this.cursorCol] = 0;
                }
            } else if (this.cursorCol == 0) {
                if (this.cursorRow > 0 && this.cursorRow < this.rows - 1) {
                    if (this.grid[this.cursorRow][this.cursorCol + 1] == this.grid[this.cursorRow][this.cursorCol] || this.grid[this.cursorRow + 1][this.cursorCol] == this.grid[this.cursorRow][this.cursorCol] || this.grid[this.cursorRow - 1][this.cursorCol] == this.grid[this.cursorRow][this.cursorCol]) {
                        this.matchColor = this.grid[this.cursorRow][this.cursorCol];
                        ++this.matchCount;
                        this.grid[this.cursorRow][this.cursorCol] = 0;
                    }
                } else if (this.cursorRow == 0) {
                    if (this.grid[this.cursorRow][this.cursorCol + 1] == this.grid[this.cursorRow][this.cursorCol] || this.grid[this.cursorRow + 1][this.cursorCol] == this.grid[this.cursorRow][this.cursorCol]) {
                        this.matchColor = this.grid[this.cursorRow][this.cursorCol];
                        ++this.matchCount;
                        this.grid[this.cursorRow][this.cursorCol] = 0;
                    }
                } else if (this.cursorRow == this.rows - 1 && (this.grid[this.cursorRow][this.cursorCol + 1] == this.grid[this.cursorRow][this.cursorCol] || this.grid[this.cursorRow - 1][this.cursorCol] == this.grid[this.cursorRow][this.cursorCol])) {
                    this.matchColor = this.grid[this.cursorRow][this.cursorCol];
                    ++this.matchCount;
                    this.grid[this.cursorRow][this.cursorCol] = 0;
                }
            } else if (this.cursorCol == this.cols - 1) {
                if (this.cursorRow > 0 && this.cursorRow < this.rows - 1) {
                    if (this.grid[this.cursorRow][this.cursorCol - 1] == this.grid[this.cursorRow][this.cursorCol] || this.grid[this.cursorRow + 1][this.cursorCol] == this.grid[this.cursorRow][this.cursorCol] || this.grid[this.cursorRow - 1][this.cursorCol] == this.grid[this.cursorRow][this.cursorCol]) {
                        this.matchColor = this.grid[this.cursorRow][this.cursorCol];
                        ++this.matchCount;
                        this.grid[this.cursorRow][this.cursorCol] = 0;
                    }
                } else if (this.cursorRow == 0) {
                    if (this.grid[this.cursorRow][this.cursorCol - 1] == this.grid[this.cursorRow][this.cursorCol] || this.grid[this.cursorRow + 1][this.cursorCol] == this.grid[this.cursorRow][this.cursorCol]) {
                        this.matchColor = this.grid[this.cursorRow][this.cursorCol];
                        ++this.matchCount;
                        this.grid[this.cursorRow][this.cursorCol] = 0;
                    }
                } else if (this.cursorRow == this.rows - 1 && (this.grid[this.cursorRow][this.cursorCol - 1] == this.grid[this.cursorRow][this.cursorCol] || this.grid[this.cursorRow - 1][this.cursorCol] == this.grid[this.cursorRow][this.cursorCol])) {
                    this.matchColor = this.grid[this.cursorRow][this.cursorCol];
                    ++this.matchCount;
                    this.grid[this.cursorRow][this.cursorCol] = 0;
                }
            }

            // pendingCount is 0 here, so the first removeMatches pass never looks finished, even
            // when no neighbor joins the group.
            if (this.matchCount > 0) {
                this.pendingCount = 0;
                this.subState = 1;
            }
        }

    }

    /**
     * Grows the group by one scan per frame. Each cell already set to 0 turns same-colored
     * neighbors into 0 and adds them to matchCount. The stage ends on the first pass that adds
     * nothing, so the shortest clear takes two frames.
     */
    private void removeMatches() {
        if (this.midlet.soundMode == 0) {
            try {
                this.midlet.clearSound.start();
            } catch (Exception e) {
            }
        }

        int col = 0;

        for(int row = 0; row < this.rows; ++row) {
            for(col = 0; col < this.cols; ++col) {
                // Cells set to 0 above or to the right of the scan position are reached later in
                // the same pass, so a group can spread several cells in one frame.
                if (this.grid[row][col] == 0) {
                    if (col > 0 && col < this.cols - 1) {
                        if (row > 0 && row < this.rows - 1) {
                            if (this.grid[row - 1][col] == this.matchColor) {
                                ++this.matchCount;
                                this.grid[row - 1][col] = 0;
                            }

                            if (this.grid[row + 1][col] == this.matchColor) {
                                ++this.matchCount;
                                this.grid[row + 1][col] = 0;
                            }
                        } else if (row == 0) {
                            if (this.grid[row + 1][col] == this.matchColor) {
                                ++this.matchCount;
                                this.grid[row + 1][col] = 0;
                            }
                        } else if (row == this.rows - 1 && this.grid[row - 1][col] == this.matchColor) {
                            ++this.matchCount;
                            this.grid[row - 1][col] = 0;
                        }

                        if (this.grid[row][col + 1] == this.matchColor) {
                            ++this.matchCount;
                            this.grid[row][col + 1] = 0;
                        }

                        if (this.grid[row][col - 1] == this.matchColor) {
                            ++this.matchCount;
                            this.grid[row][col - 1] = 0;
                        }
                    } else if (col == 0) {
                        if (this.grid[row][col + 1] == this.matchColor) {
                            ++this.matchCount;
                            this.grid[row][col + 1] = 0;
                        }

                        if (row > 0 && row < this.rows - 1) {
                            if (this.grid[row - 1][col] == this.matchColor) {
                                ++this.matchCount;
                                this.grid[row - 1][col] = 0;
                            }

                            if (this.grid[row + 1][col] == this.matchColor) {
                                ++this.matchCount;
                                this.grid[row + 1][col] = 0;
                            }
                        } else if (row == 0) {
                            if (this.grid[row + 1][col] == this.matchColor) {
                                ++this.matchCount;
                                this.grid[row + 1][col] = 0;
                            }
                        } else if (row == this.rows - 1 && this.grid[row - 1][col] == this.matchColor) {
                            ++this.matchCount;
                            this.grid[row - 1][col] = 0;
                        }
                    } else if (col == this.cols - 1) {
                        if (this.grid[row][col - 1] == this.matchColor) {
                            ++this.matchCount;
                            this.grid[row][col - 1] = 0;
                        }

                        if (row > 0 && row < this.rows - 1) {
                            if (this.grid[row - 1][col] == this.matchColor) {
                                ++this.matchCount;
                                this.grid[row - 1][col] = 0;
                            }

                            if (this.grid[row + 1][col] == this.matchColor) {
                                ++this.matchCount;
                                this.grid[row + 1][col] = 0;
                            }
                        } else if (row == 0) {
                            if (this.grid[row + 1][col] == this.matchColor) {
                                ++this.matchCount;
                                this.grid[row + 1][col] = 0;
                            }
                        } else if (row == this.rows - 1 && this.grid[row - 1][col] == this.matchColor) {
                            ++this.matchCount;
                            this.grid[row - 1][col] = 0;
                        }
                    }
                }

                // after a full pass with no new matches, score the group
                if (col == this.cols - 1 && row == this.rows - 1) {
                    if (this.pendingCount == this.matchCount) {
                        this.subState = 2;
                        this.totalCleared = this.matchCount + this.totalCleared;
                        // Groups score the square of their size. For example, clearing 4 balls
                        // adds 16 and clearing 10 adds 100, so larger groups pay far more.
                        // pendingCount equals matchCount here, which is the count dropBlocks then
                        // counts down from.
                        this.score += this.matchCount * this.matchCount;
                    } else {
                        this.pendingCount = this.matchCount;
                    }
                }
            }
        }

    }

    /**
     * Each frame, every cell that is 0 or empty takes the cell above it and leaves -1 behind.
     * Scanning from row 0 upward, each column above a gap moves down one row per frame. The top
     * row has nothing above it and simply becomes -1.
     */
    private void dropBlocks() {
        int col = 0;

        for(int row = 0; row < this.rows; ++row) {
            for(col = 0; col < this.cols; ++col) {
                if (this.grid[row][col] <= 0) {
                    if (row < this.rows - 1) {
                        if (this.grid[row][col] == 0) {
                            // Counts down once per cleared cell that gets overwritten. A 0 pulled
                            // down from above is counted later, where it lands.
                            --this.pendingCount;
                        }

                        this.grid[row][col] = this.grid[row + 1][col];
                        this.grid[row + 1][col] = -1;
                    } else {
                        if (this.grid[row][col] == 0) {
                            --this.pendingCount;
                        }

                        this.grid[row][col] = -1;
                    }
                }
            }
        }

        // No cleared cells remain, so the empty-column count is reset and column shifting begins.
        if (this.pendingCount == 0) {
            this.emptyColumns = 0;
            this.subState = 3;
        }

    }

    /**
     * Each frame, every column from left to right whose bottom cell is empty takes the whole
     * column to its right, which is then filled with -2. Columns right of a gap therefore move one
     * place left per frame. The stage ends on the first pass in which emptyColumns does not grow.
     */
    private void collapseColumns() {
        int row = 0;

        for(int col = 0; col < this.cols; ++col) {
            // The last column has no right-hand neighbor, so it is never refilled and stays empty
            // once emptied.
            if (this.grid[0][col] <= -1 && col < this.cols - 1) {
                for(row = 0; row < this.rows; ++row) {
                    // grid[0][col] is re-read every row, and it changes after row 0 is copied.
                    // Only -1 counts, so columns already moved in as -2 do not add again.
                    if (this.grid[0][col] == -1) {
                        ++this.emptyColumns;
                    }

                    this.grid[row][col] = this.grid[row][col + 1];
                    this.grid[row][col + 1] = -2;
                }
            }

            for(row = 0; row < this.rows; ++row) {
                // The inner loop only reaches the final cell once per call. This comparison
                // therefore runs once per frame and ends the stage when the total has not moved
                // since the last frame.
                if (col == this.cols - 1 && row == this.rows - 1) {
                    if (this.pendingCount == this.emptyColumns) {
                        this.pendingCount = 0;
                        this.subState = 4;
                    } else {
                        this.pendingCount = this.emptyColumns;
                    }
                }
            }
        }

    }

    /**
     * Stops the clear sound and then decides between waiting for input (0) and game over (9 or
     * 10). pendingCount arrives as 0 from collapseColumns and is set to 1 when any ball has a
     * same-colored orthogonal neighbor.
     */
    private void checkMoves() {
        if (this.midlet.soundMode == 0) {
            try {
                this.midlet.clearSound.stop();
            } catch (Exception e) {
            }
        }

        if (this.totalCleared == 156) {
            this.subState = 9;
        } else {
            int col = 0;

            for(int row = 0; row < this.rows; ++row) {
                for(col = 0; col < this.cols; ++col) {
                    if (this.grid[row][col] > 0) {
                        if (col > 0 && col < this.cols - 1) {
                            if (row > 0 && row < this.rows - 1) {
                                if (this.grid[row - 1][col] == this.grid[row][col] || this.grid[row + 1][col] == this.grid[row][col] || this.grid[row][col - 1] == this.grid[row][col] || this.grid[row][col + 1] == this.grid[row][col]) {
                                    // A pair exists, so the player can move again. The scan goes
                                    // on, but the flag stays set.
                                    this.pendingCount = 1;
                                    this.subState = 0;
                                }
                            } else if (row == 0) {
                                if (this.grid[row + 1][col] == this.grid[row][col] || this.grid[row][col - 1] == this.grid[row][col] || this.grid[row][col + 1] == this.grid[row][col]) {
                                    this.pendingCount = 1;
                                    this.subState = 0;
                                }
                            } else if (row == this.rows - 1 && (this.grid[row - 1][col] == this.grid[row][col] || this.grid[row][col - 1] == this.grid[row][col] || this.grid[row][col + 1] == this.grid[row][col])) {
                                this.pendingCount = 1;
                                this.subState = 0;
                            }
                        } else if (col == 0) {
                            if (row > 0 && row < this.rows - 1) {
                                if (this.grid[row - 1][col] == this.grid[row][col] || this.grid[row + 1][col] == this.grid[row][col] || this.grid[row][col + 1] == this.grid[row][col]) {
                                    this.pendingCount = 1;
                                    this.subState = 0;
                                }
                            } else if (row == 0) {
                                if (this.grid[row + 1][col] == this.grid[row][col] || this.grid[row][col + 1] == this.grid[row][col]) {
                                    this.pendingCount = 1;
                                    this.subState = 0;
                                }
                            } else if (row == this.rows - 1 && (this.grid[row - 1][col] == this.grid[row][col] || this.grid[row][col + 1] == this.grid[row][col])) {
                                this.pendingCount = 1;
                                this.subState = 0;
                            }
                        } else if (col == this.cols - 1) {
                            if (row > 0 && row < this.rows - 1) {
                                if (this.grid[row - 1][col] == this.grid[row][col] || this.grid[row + 1][col] == this.grid[row][col] || this.grid[row][col - 1] == this.grid[row][col]) {
                                    this.pendingCount = 1;
                                    this.subState = 0;
                                }
                            } else if (row == 0) {
                                if (this.grid[row + 1][col] == this.grid[row][col] || this.grid[row][col - 1] == this.grid[row][col]) {
                                    this.pendingCount = 1;
                                    this.subState = 0;
                                }
                            } else if (row == this.rows - 1 && (this.grid[row - 1][col] == this.grid[row][col] || this.grid[row][col - 1] == this.grid[row][col])) {
                                this.pendingCount = 1;
                                this.subState = 0;
                            }
                        }
                    }

                    // Reached after the last cell. If the whole board had no pair, the game ends
                    // with state 10.
                    if (col == this.cols - 1 && row == this.rows - 1 && this.pendingCount == 0) {
                        this.subState = 10;
                    }
                }
            }
        }

    }

    /**
     * Draws up to four digits, 6 pixels apart, from x 70, y 153. Scores of 10000 or more draw
     * nothing. For example, 1234 gives 1234/1000 = 1, then 234/100 = 2, then 34/10 = 3, then 4.
     */
    private void drawScore(Graphics graphics) {
        if (this.score >= 0 && this.score <= 9) {
            graphics.drawImage(this.digitImages[this.score], 70, 153, Graphics.TOP | Graphics.LEFT);
        } else if (this.score >= 10 && this.score <= 99) {
            graphics.drawImage(this.digitImages[this.score / 10], 70, 153, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.digitImages[this.score - this.score / 10 * 10], 76, 153, Graphics.TOP | Graphics.LEFT);
        } else if (this.score >= 100 && this.score <= 999) {
            graphics.drawImage(this.digitImages[this.score / 100], 70, 153, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.digitImages[(this.score - this.score / 100 * 100) / 10], 76, 153, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.digitImages[this.score - this.score / 100 * 100 - (this.score - this.score / 100 * 100) / 10 * 10], 82, 153, Graphics.TOP | Graphics.LEFT);
        } else if (this.score >= 1000 && this.score <= 9999) {
            graphics.drawImage(this.digitImages[this.score / 1000], 70, 153, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.digitImages[(this.score - this.score / 1000 * 1000) / 100], 76, 153, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.digitImages[(this.score - this.score / 1000 * 1000 - (this.score - this.score / 1000 * 1000) / 100 * 100) / 10], 82, 153, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.digitImages[this.score - this.score / 1000 * 1000 - (this.score - this.score / 1000 * 1000) / 100 * 100 - (this.score - this.score / 1000 * 1000 - (this.score - this.score / 1000 * 1000) / 100 * 100) / 10 * 10], 88, 153, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Resets the per-game counters and deals a fresh grid. matchCount, ticks, totalTime and the
     * statistics are left alone.
     */
    public final void newGame() {
        this.subState = 0;
        this.matchColor = 0;
        this.pendingCount = 0;
        this.totalCleared = 0;
        this.frameCount = 0;
        this.emptyColumns = 0;
        this.score = 0;
        this.cursorCol = 0;
        // Row rows - 1 is the top row on screen.
        this.cursorRow = this.rows - 1;
        this.grid = new int[this.rows][this.cols];

        for(int row = 0; row < this.rows; ++row) {
            for(int col = 0; col < this.cols; ++col) {
                // nextInt() % 5 lies in -4..4, so its absolute value plus 1 gives a color from 1
                // to 5. No dealt cell is ever 0 or negative.
                this.grid[row][col] = 1 + Math.abs(this.random.nextInt() % 5);
            }
        }

    }

    private void saveState() {
        this.saveData = "@" + this.highScore + "/" + this.lowScore + "*" + this.avgScore + "~" + this.gamesPlayed + "(" + this.totalTime + ")";
        ScoreSaver.save(this.saveData);
    }

    /**
     * Public hook for repainting. The clearing stages advance only on painted frames, so play
     * moves forward only as fast as repaints arrive.
     */
    public final void requestRepaint() {
        this.repaint();
    }
}
