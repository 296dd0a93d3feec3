/*
 * A text box for editing the player's name, filled from the save data when built. OK stores the
 * entered text as the new name, and cancel puts the saved name back into the box; both return the
 * display to the game canvas.
 */
package calviro;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextEditScreen extends TextBox
    implements CommandListener
{


	    public TextEditScreen(MainCanvas mainCanvas, String title)
	    {
	        // Empty initial text, at most 5 characters, any input allowed.
	        super(title, "", 5, TextField.ANY);
	        owner = mainCanvas;
	        setString(owner.gameData.playerName);
	        okCommand = new Command("确认", Command.OK, 1);
	        addCommand(okCommand);
	        cancelCommand = new Command("取消", Command.BACK, 2);
	        addCommand(cancelCommand);
	        setCommandListener(this);
	    }

	    public void commandAction(Command command, Displayable displayable)
	    {
	        if(command == okCommand)
	        {
	            owner.gameData.playerName = getString();
	            Display.getDisplay(owner.midlet).setCurrent(owner);
	        } else
	        if(command == cancelCommand)
	        {
	            setString(owner.gameData.playerName);
	            Display.getDisplay(owner.midlet).setCurrent(owner);
	        }
	    }

	    MainCanvas owner;
	    Command okCommand;
	    Command cancelCommand;
	}
