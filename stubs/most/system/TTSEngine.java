package most.system;

/**
 * Stand-in for the host program that loads the plug-in: its speech engine, which prints each text
 * on standard output, a line each.
 */
public class TTSEngine {

	public void say(String text) {
		System.out.println(text);
	}

	public void sayComplete(String text) {
		say(text);
	}

	public void sayComplete(String text, boolean interrupt) throws InterruptedException {
		say(text);
	}

	/** A text is done once it is printed, so there is nothing to wait for. */
	public void join() throws InterruptedException {
	}
}
