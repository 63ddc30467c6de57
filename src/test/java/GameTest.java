/*
 * Drives the game end to end under JUnit. A scorecard server is started once on a free port. Every
 * test then launches the MIDlet in the headless emulator from a copy of the JAD whose
 * Scorecard-URL points at that server, and sends keys and commands through the display so they are
 * handled on its event thread. The helpers build on each other: launch, then toMenu, then
 * startGame, then clearAt, which plants a chosen board and presses select. Assertions read the
 * MIDlet's fields, the static screenState and the "scores" record store. restart brings the MIDlet
 * up again in the same emulator, so stored records carry over, and stopClock ends the frame loop
 * after each test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Plays the game as a player would: the MIDlet runs in the headless emulator, and keys and
 * commands go through its display's event queue.
 */
public class GameTest {
    /**
     * The negative values are the key codes the game reads as the arrows and select; STAR and
     * POUND are the character codes of '*' and '#'. Some tests also pass raw codes: 54 is '6', 56
     * is '8' and -6 is another key that opens the pause menu.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, STAR = 42, POUND = 35;

    /**
     * Shared by all tests. Only the server started in startServer listens on it.
     */
    static int serverPort;

    ShinyDiscoBalls_N40 midlet;

    @BeforeClass
    public static void startServer() throws Exception {
        // freePort lets the system choose the port, and the server is then started with that
        // number as its only argument.
        serverPort = freePort();
        ScorecardServer.main(new String[] {"" + serverPort});
    }

    @After
    public void stopClock() {
        // running is volatile, so the clock thread sees the change and leaves its loop after its
        // current 100 ms sleep. Without this the thread would keep asking for repaints after the
        // test ends.
        midlet.clock.running = false;
    }

    static int freePort() throws Exception {
        // Binding port 0 makes the system pick an unused port. The socket is closed before
        // returning, so nothing listens there until someone binds it;
        // globalScorecardSaysWhenTheConnectionFails relies on that.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    void launch(int port) throws Exception {
        String jad = new String(Files.readAllBytes(new File("ballgame.jad").toPath()));
        File file = File.createTempFile("game", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), jad.replaceAll("Scorecard-URL: .*", "Scorecard-URL: http://localhost:" + port + "/").getBytes());
        // Loading the MIDlet with the system class loader makes it the same ShinyDiscoBalls_N40
        // class the test sees, which the cast below needs. The JAD copy supplies the properties
        // that getAppProperty returns.
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", file.getPath(), "ShinyDiscoBalls_N40"});
        midlet = (ShinyDiscoBalls_N40) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet again in the same emulator, so it reads the same record store. */
    void restart() {
        // The old clock is stopped first so that it does not keep repainting alongside the new
        // MIDlet's clock. The new startApp builds a fresh ScoreSaver, which reads the table, stats
        // and flash state back from the store.
        midlet.clock.running = false;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        midlet = (ShinyDiscoBalls_N40) MIDletBridge.getCurrentMIDlet();
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static int state() {
        // screenState is static, so it is shared by every MIDlet instance in this JVM, including
        // the one created by restart.
        return ShinyDiscoBalls_N40.screenState;
    }

    /** Presses each key once it is handled, as the display's event thread does. */
    void press(int... keys) throws Exception {
        for (int key : keys) {
            // keyPressed only queues the event. callSerially runs the latch after the events
            // already queued, so once the latch opens the key has been handled and its effects can
            // be asserted.
            display().keyPressed(key);
            CountDownLatch handled = new CountDownLatch(1);
            midlet.display.callSerially(handled::countDown);
            assertTrue(handled.await(5, TimeUnit.SECONDS));
        }
    }

    void command(String label) {
        // Looks through the current displayable's commands for the given label. If none matches,
        // the test fails.
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, display().getCurrent());
                return;
            }
        }
        fail("no command " + label);
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls every 20 ms and fails with "timed out" once 8 seconds have passed.
        for (long end = System.currentTimeMillis() + 8000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    void toMenu() throws Exception {
        // State 1 is reached after the loading bar and the intro. Select moves to the main menu
        // (state 2); the wait also covers loading menuImage.
        waitFor(() -> state() == 1);
        press(SELECT);
        waitFor(() -> state() == 2 && midlet.menuCanvas.menuImage != null);
    }

    void startGame() throws Exception {
        toMenu();
        // The first main menu item gives state 20, following the 20 + index rule that
        // mainMenuWrapsAndOpensItsScreens checks. A second select shows the game canvas, and the
        // wait lasts until its ball images are loaded.
        press(SELECT);
        waitFor(() -> state() == 20);
        press(SELECT);
        waitFor(() -> midlet.display.getCurrent() == midlet.gameCanvas && midlet.gameCanvas.ballImages != null);
    }

    /** No two neighbours share a colour. */
    static int[][] checkerboard() {
        // 11 rows by 9 columns, with colours 1 and 2 alternating. For example (0,0) is 1 while
        // (0,1) and (1,0) are 2, so the board has no clearable group.
        int[][] grid = new int[11][9];
        for (int row = 0; row < 11; row++) {
            for (int col = 0; col < 9; col++) {
                grid[row][col] = 1 + (row + col) % 2;
            }
        }
        return grid;
    }

    /** Clears the board's only group, in the top row under the starting cursor: score balls squared. */
    void playToGameOver(int balls) throws Exception {
        startGame();
        int[][] grid = checkerboard();
        // Colours row 10's first `balls` cells 3. With balls = 2 the score is 4, and the
        // checkerboard left behind has no pair, so subState 10, game over, follows.
        Arrays.fill(grid[10], 0, balls, 3);
        clearAt(grid, 10, 0);
        assertEquals(10, midlet.gameCanvas.subState);
    }

    /** Presses select on the cell and waits until the board waits for input or the game is over. */
    BallGameCanvas clearAt(int[][] grid, int row, int col) throws Exception {
        BallGameCanvas game = midlet.gameCanvas;
        // The board and cursor are set directly rather than through keys, so the test controls
        // exactly which group gets cleared.
        game.grid = grid;
        game.cursorRow = row;
        game.cursorCol = col;
        press(SELECT);
        waitFor(() -> game.subState == 0 || game.subState == 10);
        return game;
    }

    /** Types the name on the name form and confirms it, which opens the country picker. */
    void nameThenPicker(String name) throws Exception {
        waitFor(() -> midlet.display.getCurrent() == midlet.nameForm);
        ((TextField) midlet.nameForm.get(0)).setString(name);
        command("OK");
        // OK stores the name and sets state 99999, the country picker drawn on menuCanvas.
        waitFor(() -> state() == 99999 && midlet.display.getCurrent() == midlet.menuCanvas);
    }

    void selectMenuItem(int index) throws Exception {
        // The menu wraps, so pressing DOWN reaches every index from 0 to 6.
        while (midlet.menuCanvas.menuIndex != index) {
            press(DOWN);
        }
        press(SELECT);
    }

    static String record(int id) throws Exception {
        // false means the store is not created here; ScoreSaver has already created it at start.
        RecordStore store = RecordStore.openRecordStore("scores", false);
        String data = new String(store.getRecord(id));
        store.closeRecordStore();
        return data;
    }

    static void storeRecord(int id, String data) throws Exception {
        RecordStore store = RecordStore.openRecordStore("scores", false);
        // Passes the string's length as the byte count, so the data must be one byte per
        // character, as the ASCII strings these tests store are.
        store.setRecord(id, data.getBytes(), 0, data.length());
        store.closeRecordStore();
    }

    void exitFromMenu() throws Exception {
        // Item 6 exits. The wait ends once the emulator no longer reports this MIDlet as current.
        selectMenuItem(6);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void startShowsLoadingBarThenIntroThenMenu() throws Exception {
        launch(serverPort);
        // startApp sets state 0, the loading bar. Once the menu is reached, the intro image and
        // intro player have been dropped.
        assertEquals(0, state());
        waitFor(() -> midlet.display.getCurrent() == midlet.menuCanvas);
        toMenu();
        assertNull(midlet.menuCanvas.introImage);
        assertNull(midlet.player);
    }

    @Test
    public void mainMenuWrapsAndOpensItsScreens() throws Exception {
        launch(serverPort);
        toMenu();
        // UP from item 0 wraps to 6 and DOWN wraps back, so the menu has seven items.
        press(UP);
        assertEquals(6, midlet.menuCanvas.menuIndex);
        press(DOWN);
        assertEquals(0, midlet.menuCanvas.menuIndex);
        for (int index : new int[] {1, 3, 5}) {
            selectMenuItem(index);
            assertEquals(20 + index, state());
            press(SELECT);
            assertEquals(2, state());
        }
        selectMenuItem(2);
        // While soundMode is 1 (off), item 2 reads "Sound Off"; selecting it again switches back.
        assertEquals("Sound Off", midlet.menuCanvas.menuItems[2]);
        assertEquals(1, midlet.soundMode);
        press(SELECT);
        assertEquals("Sound On", midlet.menuCanvas.menuItems[2]);
        assertEquals(0, midlet.soundMode);
    }

    @Test
    public void startGameDealsAFullBoard() throws Exception {
        launch(serverPort);
        startGame();
        assertEquals(0, midlet.gameCanvas.gameState);
        for (int[] row : midlet.gameCanvas.grid) {
            for (int ball : row) {
                assertTrue(ball >= 1 && ball <= 5);
            }
        }
    }

    @Test
    public void cursorMovesAndWraps() throws Exception {
        launch(serverPort);
        startGame();
        BallGameCanvas game = midlet.gameCanvas;
        // LEFT wraps the cursor column from 0 to 8, and '6' wraps it from 8 back to 0. After UP
        // the row is 0, and '8' then wraps it to 10.
        press(LEFT);
        assertEquals(8, game.cursorCol);
        press(54);
        assertEquals(0, game.cursorCol);
        press(UP);
        assertEquals(0, game.cursorRow);
        press(56);
        assertEquals(10, game.cursorRow);
    }

    @Test
    public void poundPausesAndResumes() throws Exception {
        launch(serverPort);
        startGame();
        // While paused, LEFT leaves the column at 0, so movement keys are ignored.
        press(POUND, LEFT);
        assertTrue(midlet.gameCanvas.paused);
        assertEquals(0, midlet.gameCanvas.cursorCol);
        press(POUND);
        assertFalse(midlet.gameCanvas.paused);
    }

    @Test
    public void pauseMenuContinuesRestartsLeavesAndExits() throws Exception {
        launch(serverPort);
        startGame();
        int[][] board = midlet.gameCanvas.grid;
        press(STAR);
        waitFor(() -> state() == 100);
        press(SELECT);
        waitFor(() -> midlet.display.getCurrent() == midlet.gameCanvas && !midlet.gameCanvas.paused);
        press(-6);
        waitFor(() -> state() == 100);
        // The third pause menu item leads back to the main menu, whose first item now reads
        // "Continue" and resumes the same board, as assertSame shows.
        press(DOWN, DOWN, SELECT);
        assertEquals(2, state());
        assertEquals("Continue", midlet.menuCanvas.menuItems[0]);
        waitFor(() -> midlet.menuCanvas.menuImage != null);
        press(SELECT);
        waitFor(() -> midlet.display.getCurrent() == midlet.gameCanvas && !midlet.gameCanvas.paused);
        assertSame(board, midlet.gameCanvas.grid);
        press(STAR);
        waitFor(() -> state() == 100);
        // The second pause item gives state 20, and the game that follows deals a new board. UP
        // from the first item wraps to the last one, which exits.
        press(DOWN, SELECT);
        assertEquals(20, state());
        press(SELECT);
        waitFor(() -> midlet.display.getCurrent() == midlet.gameCanvas);
        assertNotSame(board, midlet.gameCanvas.grid);
        press(STAR);
        waitFor(() -> state() == 100);
        press(UP, SELECT);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void gameOverSelectShowsScorecardStats() throws Exception {
        launch(serverPort);
        playToGameOver(2);
        // After one game scoring 4, the stats screen shows 4 as the high, the low and the average.
        press(SELECT);
        BallGameCanvas game = midlet.gameCanvas;
        assertEquals(1, game.gameState);
        assertEquals(1, game.gamesPlayed);
        assertEquals(4, game.highScore);
        assertEquals(4, game.lowScore);
        assertEquals(4, game.avgScore);
    }

    @Test
    public void endScreensAfterTheIntroWasLeftDrawTheIntroImage() throws Exception {
        launch(serverPort);
        playToGameOver(2);
        // States 17 and 18 are set directly. Painting menuCanvas onto an offscreen image checks
        // that these screens still draw after the intro image was dropped; select then leads to
        // 910.
        for (int state = 17; state <= 18; state++) {
            ShinyDiscoBalls_N40.screenState = state;
            midlet.display.setCurrent(midlet.menuCanvas);
            waitFor(() -> state() == 9 || state() == 10);
            midlet.menuCanvas.paint(Image.createImage(midlet.width, midlet.height).getGraphics());
            press(SELECT);
            waitFor(() -> state() == 910);
        }
    }

    @Test
    public void submittedScoreShowsOnTheGlobalScorecard() throws Exception {
        launch(serverPort);
        playToGameOver(2);
        // Select moves from game over to the stats screen, and POUND opens the name form.
        press(SELECT, POUND);
        nameThenPicker("Zed Q");
        GameCanvas picker = midlet.menuCanvas;
        // LEFT wraps countryIndex from its start to 25; three RIGHTs and an UP then give index 2
        // and item index 9.
        press(LEFT);
        assertEquals(25, picker.countryIndex);
        press(RIGHT, RIGHT, RIGHT, UP);
        assertEquals(2, picker.countryIndex);
        assertEquals(9, picker.countryItemIndex);
        press(DOWN, DOWN, SELECT);
        waitFor(() -> midlet.display.getCurrent() == midlet.scoreForm);
        assertEquals(11, state());
        command("Submit");
        waitFor(() -> midlet.display.getCurrent() == midlet.infoCanvas && midlet.infoCanvas.status == null);
        // The server's answer contains the submitted entry as a single line: score, name and
        // country.
        assertTrue(midlet.infoCanvas.lines.contains("4 Zed Q Canada"));
        press(SELECT);
        assertEquals(2, state());
        waitFor(() -> midlet.display.getCurrent() == midlet.menuCanvas);
    }

    @Test
    public void globalScorecardListsTheServersAnswer() throws Exception {
        launch(serverPort);
        toMenu();
        selectMenuItem(4);
        assertEquals(24, state());
        press(POUND);
        assertEquals(2, state());
        // Select reopens item 4, the screen for state 24, and STAR moves from it to the scorecard
        // screen (state 12).
        press(SELECT, STAR);
        assertEquals(12, state());
        waitFor(() -> midlet.infoCanvas.status == null);
        String answer;
        try (InputStream in = new URL("http://localhost:" + serverPort + "/").openStream()) {
            answer = new String(in.readAllBytes());
        }
        // InfoCanvas keeps only lines that end in '\n', so the comparison uses just the first
        // lines.size() lines of the server's own answer.
        assertEquals(Arrays.asList(answer.split("\n")).subList(0, midlet.infoCanvas.lines.size()), midlet.infoCanvas.lines);
    }

    @Test
    public void globalScorecardSaysWhenTheConnectionFails() throws Exception {
        // Nothing listens on this port, so the GET fails and the status reads "connection failed".
        // Any key, here STAR, returns to the menu.
        launch(freePort());
        toMenu();
        selectMenuItem(4);
        press(STAR);
        waitFor(() -> "connection failed".equals(midlet.infoCanvas.status));
        press(STAR);
        assertEquals(2, state());
    }

    @Test
    public void qualifyingScoreEntersTheTopScoreTable() throws Exception {
        launch(serverPort);
        // The table uses the delimiters from ScoreSaver.MARKS. Ann's 4 ties C's 4, and reset
        // places it above the tie: C moves to 3, D to 4, and E's 2 ends in slot 5. The stored
        // record ends with the player name.
        midlet.menuCanvas.parseScores("A@9/B*5~C^4(D)3!E#2%F&0$");
        playToGameOver(2);
        press(SELECT, SELECT);
        nameThenPicker("Ann");
        press(SELECT);
        waitFor(() -> midlet.display.getCurrent() == midlet.scoreForm);
        assertArrayEquals(new String[] {"A", "B", "Ann", "C", "D", "E"}, midlet.menuCanvas.topNames);
        assertArrayEquals(new int[] {9, 5, 4, 4, 3, 2}, midlet.menuCanvas.topScores);
        assertEquals("A@9/B*5~Ann^4(C)4!D#3%E&2$Ann", record(1));
        command("Back");
        waitFor(() -> state() == 2 && midlet.display.getCurrent() == midlet.menuCanvas);
        selectMenuItem(3);
        assertEquals(23, state());
    }

    @Test
    public void scoreBelowTheTableStartsANewGame() throws Exception {
        launch(serverPort);
        // The lowest of the top five is 5, so a score of 4 does not qualify. Two selects start a
        // new game instead, and slot 5 keeps F.
        midlet.menuCanvas.parseScores("A@9/B*8~C^7(D)6!E#5%F&0$");
        playToGameOver(2);
        press(SELECT, SELECT);
        assertEquals(0, midlet.gameCanvas.gameState);
        assertEquals(0, midlet.gameCanvas.score);
        assertSame(midlet.gameCanvas, midlet.display.getCurrent());
        assertEquals("F", midlet.menuCanvas.topNames[5]);
    }

    @Test
    public void nameFormBackReturnsToTheMenu() throws Exception {
        launch(serverPort);
        playToGameOver(2);
        press(SELECT, POUND);
        waitFor(() -> midlet.display.getCurrent() == midlet.nameForm);
        command("Back");
        waitFor(() -> state() == 2 && midlet.display.getCurrent() == midlet.menuCanvas);
    }

    @Test
    public void exitStoresTableNameAndStatsForTheNextStart() throws Exception {
        launch(serverPort);
        playToGameOver(2);
        // After an exit and a restart, records 1 and 2 bring back the table, the name shown in the
        // name field, and the stats.
        press(SELECT, SELECT);
        nameThenPicker("Bo");
        press(SELECT);
        waitFor(() -> midlet.display.getCurrent() == midlet.scoreForm);
        command("Back");
        waitFor(() -> state() == 2);
        exitFromMenu();
        restart();
        assertEquals("Bo", midlet.menuCanvas.topNames[0]);
        assertEquals(4, midlet.menuCanvas.topScores[0]);
        assertEquals("Bo", midlet.playerName);
        assertEquals("Bo", ((TextField) midlet.nameForm.get(0)).getString());
        assertEquals(1, midlet.gameCanvas.gamesPlayed);
        playToGameOver(3);
        press(SELECT);
        assertEquals(2, midlet.gameCanvas.gamesPlayed);
        assertEquals(9, midlet.gameCanvas.highScore);
        assertEquals(4, midlet.gameCanvas.lowScore);
        // Scores 4 and 9 average 6.5, which shows as 6.
        assertEquals(6, midlet.gameCanvas.avgScore);
    }

    @Test
    public void storedFlashStateShowsFlashScreensAndCountsThem() throws Exception {
        launch(serverPort);
        toMenu();
        exitFromMenu();
        // Record 3 holding "1" sends the loading bar to the flash screens (state 8888) before
        // state 1, and each flash screen shown adds one to flashTimer.
        storeRecord(3, "1");
        restart();
        waitFor(() -> state() == 8888);
        waitFor(() -> state() == 1);
        assertEquals(1, midlet.scoreSaver.flashTimer);
        startGame();
        press(STAR);
        waitFor(() -> state() == 100);
        // Starting a new game from the pause menu passes through another flash screen (88888), so
        // the count reaches 2, and exiting stores it in record 4.
        press(DOWN, SELECT);
        assertEquals(88888, state());
        waitFor(() -> state() == 20);
        assertEquals(2, midlet.scoreSaver.flashTimer);
        press(SELECT);
        waitFor(() -> midlet.display.getCurrent() == midlet.gameCanvas);
        press(STAR);
        waitFor(() -> state() == 100);
        press(UP, SELECT);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertEquals("2", record(4));
    }

    @Test
    public void unknownFlashStateKeepsTheLoadingBarRunning() throws Exception {
        launch(serverPort);
        toMenu();
        exitFromMenu();
        // With any flash state other than 0 or 1, the loading bar keeps running; after more than
        // 45 frames the state is still 0.
        storeRecord(3, "2");
        restart();
        waitFor(() -> midlet.menuCanvas.frameCount > 45);
        assertEquals(0, state());
    }

    @Test
    public void brokenTableRecordKeepsTheSlotsReadBeforeTheBreak() throws Exception {
        launch(serverPort);
        toMenu();
        exitFromMenu();
        // The record breaks off inside the third name. The first two slots are read whole, the
        // third holds "C", and startup still reaches the menu.
        storeRecord(1, "Ann@50/Bob*40~Cy");
        restart();
        assertEquals("Ann", midlet.menuCanvas.topNames[0]);
        assertEquals(40, midlet.menuCanvas.topScores[1]);
        assertEquals("C", midlet.menuCanvas.topNames[2]);
        toMenu();
    }

    @Test
    public void groupGrowsThroughOrthogonalNeighboursAndScoresItsSizeSquared() throws Exception {
        launch(serverPort);
        startGame();
        int[][] grid = checkerboard();
        // Seven cells form a staircase in which each cell touches the next orthogonally. The extra
        // ball at (6,4) touches (7,5) only diagonally, so it stays, and the score is 7 × 7 = 49.
        int[][] group = {{7, 5}, {7, 6}, {8, 6}, {8, 7}, {9, 7}, {9, 8}, {10, 8}};
        for (int[] cell : group) {
            grid[cell[0]][cell[1]] = 3;
        }
        grid[6][4] = 3;
        BallGameCanvas game = clearAt(grid, 7, 5);
        assertEquals(49, game.score);
        assertEquals(3, game.grid[6][4]);
        int left = 0;
        for (int[] row : game.grid) {
            for (int ball : row) {
                left += ball == 3 ? 1 : 0;
            }
        }
        assertEquals(1, left);
    }

    @Test
    public void loneBallIsNotCleared() throws Exception {
        launch(serverPort);
        startGame();
        int[][] grid = checkerboard();
        // A single ball has no same-coloured neighbour, so selecting it scores nothing and leaves
        // the board unchanged.
        BallGameCanvas game = clearAt(grid, 5, 4);
        assertEquals(0, game.score);
        assertArrayEquals(checkerboard(), game.grid);
    }

    @Test
    public void ballsAboveAClearedGroupDrop() throws Exception {
        launch(serverPort);
        startGame();
        int[][] grid = checkerboard();
        // After the two balls are cleared, column 4's rows 2 to 10 move down two rows and its top
        // two cells become -1, while column 3 is unchanged. Row 0 is therefore the bottom.
        grid[0][4] = grid[1][4] = 3;
        int[][] before = checkerboard();
        BallGameCanvas game = clearAt(grid, 0, 4);
        for (int row = 0; row < 11; row++) {
            assertEquals(row < 9 ? before[row + 2][4] : -1, game.grid[row][4]);
            assertEquals(before[row][3], game.grid[row][3]);
        }
    }

    @Test
    public void emptiedColumnCloses() throws Exception {
        launch(serverPort);
        startGame();
        int[][] grid = checkerboard();
        for (int[] row : grid) {
            row[0] = 3;
        }
        // Clearing all 11 balls of column 0 scores 121. Every later column moves one to the left,
        // and column 8 is left empty.
        BallGameCanvas game = clearAt(grid, 4, 0);
        assertEquals(121, game.score);
        int[][] before = checkerboard();
        for (int row = 0; row < 11; row++) {
            for (int col = 0; col < 8; col++) {
                assertEquals(before[row][col + 1], game.grid[row][col]);
            }
            assertTrue(game.grid[row][8] < 0);
        }
    }

    @Test
    public void gameEndsOnlyWhenNoPairIsLeft() throws Exception {
        launch(serverPort);
        startGame();
        int[][] grid = checkerboard();
        grid[10][0] = grid[10][1] = 3;
        grid[10][6] = grid[10][7] = 4;
        // A second pair remains after the first clear, so the game waits for input (subState 0).
        // Clearing that pair ends the game with 4 + 4 = 8 points.
        BallGameCanvas game = clearAt(grid, 10, 0);
        assertEquals(0, game.subState);
        clearAt(game.grid, 10, 7);
        assertEquals(10, game.subState);
        assertEquals(8, game.score);
    }
}
