package com.syvivel.bounceball;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game and plays the script given with -Dscript: steps split by ';', each
 * "tap X Y" (camera coordinates), "back" or "wait SECONDS". Prints the screen after each step.
 * Run: mvn -B -q test -Dtest=Launch -Dscript="tap 135 205; wait 1"
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void run() {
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
			else
				continue;
			game.run(0.5);
			System.out.print("== " + step.trim() + "\n" + game.screen() + game.ads());
		}
	}
}
