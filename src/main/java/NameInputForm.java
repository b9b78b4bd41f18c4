/*
 * Collects a player name for the high-score table. The form holds a centered text field of at most
 * 10 characters and starts with only a submit command. Submitting a name that is not blank stores
 * it with GameBoard.score at the rank from getHighScoreRank, writes highScoreData to
 * highScoreFile, waits one second, switches to state 14 and puts the game canvas back on the
 * display. A delete command appears while the field has text and removes the last character;
 * itemStateChanged keeps the command set in step with the field.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

class NameInputForm extends Form implements CommandListener,
		ItemStateListener {
	private final VampireGameCanvas owner;

	public Command submitCommand;

	public Command deleteCommand;

	public TextField nameField;

	NameInputForm(VampireGameCanvas canvas, String title) {
		super(title);
		this.owner = canvas;

		this.submitCommand = null;
		this.deleteCommand = null;
		this.nameField = null;

		this.nameField = new TextField(UiUtil.getString(48), "", 10,
				TextField.ANY);

		nameField.setLayout(Item.LAYOUT_CENTER);

		this.append(nameField);
		this.submitCommand = new Command(UiUtil.getString(2),
				Command.OK, 1);
		this.addCommand(submitCommand);

		this.setCommandListener(this);
		this.setItemStateListener(this);

	}

	public void commandAction(Command c, Displayable d) {
		// Names that trim to empty are ignored, so submitting blanks does nothing.
		if (c == this.submitCommand && nameField.getString().trim().length() > 0) {
			VampireGameCanvas.writeHighScore(
					VampireGameCanvas.getHighScoreRank(),
					nameField.getString(), GameBoard.score);

			GameBase.writeFile(VampireGameCanvas.highScoreFile,
					VampireGameCanvas.highScoreData);
			
			// Blocks the thread that delivered the command for one second before leaving the form.
			try{
				Thread.sleep(1000);
			}catch(Exception e){
				
			}
			
			VampireGameCanvas.changeState(14);

			owner.showNotify();
			VampireGameCanvas.display.setCurrent(VampireSnake.game);
		} else if (c == this.deleteCommand) {
			// Only reachable while deleteCommand exists, which itemStateChanged allows only for
			// non-empty text, so length - 1 is never negative.
			nameField.setString(nameField.getString().substring(0,
					nameField.getString().length() - 1));

			// setString does not notify the listener, so this call lets itemStateChanged drop the
			// delete command once the field becomes empty.
			nameField.notifyStateChanged();
		}
	}

	public void itemStateChanged(Item item) {
		if (item == nameField) {
			// Both commands are removed and rebuilt together, so the form never holds two submit
			// commands.
			if (nameField.getString().length() > 0
					&& (submitCommand == null || deleteCommand == null)) {
				if (submitCommand != null) {
					this.removeCommand(submitCommand);
				}
				if (deleteCommand != null) {
					this.removeCommand(deleteCommand);
				}

				submitCommand = new Command(UiUtil.getString(2),
						Command.OK, 1);

				deleteCommand = new Command(UiUtil.getString(1),
						Command.CANCEL, 1);

				this.addCommand(submitCommand);

				this.addCommand(deleteCommand);

			} else if (nameField.getString().length() <= 0
					&& deleteCommand != null) {
				this.removeCommand(deleteCommand);

				deleteCommand = null;
			}
		}
	}
}
