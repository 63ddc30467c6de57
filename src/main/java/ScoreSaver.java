/*
 * The record store. At start it hands the stored top-score table to menuCanvas.parseScores and the
 * stored scorecard stats to gameCanvas.loadState, and reads its own flash state. Record 1 holds
 * the table and player name, 2 the stats, 3 gameOverState and 4 flashTimer.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class ScoreSaver {
    private static final String STORE = "scores";

    /**
     * The delimiters parseScores expects after each name and each score, in table order.
     */
    private static final String MARKS = "@/*~^()!#%&$";

    ShinyDiscoBalls_N40 midlet;

    /**
     * 0 leads from the loading bar to the intro, 1 to the flash screens first; any other value
     * keeps the loading bar running. Only the stored record sets it.
     */
    int gameOverState;

    /**
     * How many times a flash screen has been shown.
     */
    int flashTimer;

    Image flashImage;

    ScoreSaver(ShinyDiscoBalls_N40 midlet) {
        this.midlet = midlet;
        try {
            flashImage = Image.createImage("/flash.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] records = new String[4];
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            for (int id = 1; id <= records.length; id++) {
                // A fresh store gets its four records, empty, so each keeps its id.
                if (store.getNumRecords() < id) {
                    store.addRecord(null, 0, 0);
                } else if (store.getRecordSize(id) > 0) {
                    records[id - 1] = new String(store.getRecord(id));
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (records[0] != null) {
            midlet.menuCanvas.parseScores(records[0]);
        }
        if (records[1] != null) {
            midlet.gameCanvas.loadState(records[1]);
        }
        if (records[2] != null) {
            gameOverState = Integer.parseInt(records[2]);
            flashTimer = Integer.parseInt(records[3]);
        }
    }

    /**
     * Stores the scorecard stats record built by BallGameCanvas.saveState.
     */
    static void save(String stats) {
        write(2, stats);
    }

    /**
     * Stores the six table slots as they stand, then the player name and the flash state.
     */
    void save() {
        StringBuffer table = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            table.append(midlet.menuCanvas.topNames[i]).append(MARKS.charAt(2 * i));
            table.append(midlet.menuCanvas.topScores[i]).append(MARKS.charAt(2 * i + 1));
        }
        write(1, table.append(midlet.playerName).toString());
        write(3, "" + gameOverState);
        write(4, "" + flashTimer);
    }

    private static void write(int id, String data) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            byte[] bytes = data.getBytes();
            store.setRecord(id, bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
