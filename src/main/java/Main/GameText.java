/*
 * Holds the about and help texts that GameScreen wraps into lines for its scrolling text screens.
 */
package Main;

public final class GameText {

	public GameText() {
	}

	/**
	 * Each line ends in a newline, so the wrapping gives each entry its own line.
	 */
	String aboutText = new StringBuffer().append("Fly Chicken 1.0.0\n").append("Mobile Game\n")
			.append("Copyright, 2011\n").append("Sample Mobile Studio\n")
			.append("www.studio.example\n").append("All rights reserved.\n")
			.append("For feedback:\n").append("feedback@studio.example\n").toString();
	/**
	 * Paragraphs are split by blank lines, and the text uses curly quotes and an apostrophe
	 * written as Unicode escapes.
	 */
	String helpText = new StringBuffer().append("Fly is a bird with a confused ")
			.append("personality, thinks she is a chicken, and ").append("training to be a messenger ")
			.append("pigeon! Help her dodge obstacles in each ").append("stage and fly the longest distance.")
			.append(" When ready, take the ultimate test! \n\n").append("Instructions:\n")
			.append("Hold or release \u201cFire\u201d button to control Fly\u2019s flight ")
			.append("path.").append(" For Touch phones, tap, hold and release screen for ")
			.append("same effect.\n ").append("\nStage\n").append("Objective for each stage is to ")
			.append("cover the longest distance. ").
					append("Longest distance will be saved as record. ").append("Upon hitting a pre-determined ")
			.append("distance for the stage, the next stage is unlocked.\n").append("\nUltimate Test\n")
			.append("Ultimate Test strings together ALL the stages. ").append("Objective is to be able to fly from ")
			.append("end to finish without hitting any of the ").append("obstacles!").toString();
}
