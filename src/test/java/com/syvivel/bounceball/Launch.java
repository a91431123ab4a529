package com.syvivel.bounceball;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game and plays the script given with -Dscript: steps split by ';', each
 * "tap X Y" (camera coordinates), "back", "wait SECONDS", "hold X Y SECONDS" (a held touch),
 * "drag X1 Y1 X2 Y2" (a touch moved in a line), "dialog BUTTON" (presses the dialog's button by
 * its text), "text WORDS" (types into the dialog's text field) or "account NAME" (answers the
 * account picker; no name cancels it). Prints the screen after each step.
 * Run: mvn -B -q test -Dtest=Launch -Dscript="tap 135 205; wait 1"
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void run() throws InterruptedException {
		Game game = new Game();
		System.out.print("== start\n" + game.screen());
		for (String step : System.getProperty("script", "").split(";")) {
			String[] word = step.trim().split("\\s+");
			if (word[0].equals("tap"))
				game.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
			else if (word[0].equals("back"))
				game.back();
			else if (word[0].equals("wait"))
				game.run(Double.parseDouble(word[1]));
			else if (word[0].equals("hold"))
				game.hold(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Double.parseDouble(word[3]));
			else if (word[0].equals("drag"))
				game.drag(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]), Float.parseFloat(word[4]));
			else if (word[0].equals("dialog"))
				game.press(word[1]);
			else if (word[0].equals("text"))
				game.type(step.trim().substring(5));
			else if (word[0].equals("account"))
				game.account(word.length > 1 ? word[1] : "");
			else
				continue;
			for (int i = 0; i < 10; i++) { // half a second, with real time for the game's worker threads
				game.run(0.05);
				Thread.sleep(20);
			}
			System.out.print("== " + step.trim() + "\n" + game.screen());
		}
	}

}
