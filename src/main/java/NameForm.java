/*
 * Name entry: OK keeps the typed name and opens the country picker on menuCanvas; Back returns
 * to the main menu. reset() puts a qualifying entry from slot 5 into the top-score table.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class NameForm extends Form implements CommandListener {
    ShinyDiscoBalls_N40 midlet;

    String name;

    /**
     * Set by the country picker.
     */
    String country;

    private TextField nameField;

    private Command okCommand = new Command("OK", Command.OK, 1);

    NameForm(ShinyDiscoBalls_N40 midlet) {
        super("Your name");
        this.midlet = midlet;
        nameField = new TextField("Name", midlet.playerName, 10, TextField.ANY);
        append(nameField);
        addCommand(okCommand);
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            name = nameField.getString();
            midlet.playerName = name;
            ShinyDiscoBalls_N40.screenState = 99999;
        } else {
            ShinyDiscoBalls_N40.screenState = 2;
        }
        midlet.display.setCurrent(midlet.menuCanvas);
    }

    /**
     * Moves slot 5's candidate up above every score it ties or beats; each row it passes moves
     * down one, and the one pushed out of the five ends in slot 5. Then stores the table.
     */
    void reset() {
        int[] scores = midlet.menuCanvas.topScores;
        String[] names = midlet.menuCanvas.topNames;
        for (int i = 0; i < 5; i++) {
            if (scores[5] >= scores[i]) {
                int score = scores[i];
                String rowName = names[i];
                scores[i] = scores[5];
                names[i] = names[5];
                scores[5] = score;
                names[5] = rowName;
            }
        }
        midlet.scoreSaver.save();
    }
}
