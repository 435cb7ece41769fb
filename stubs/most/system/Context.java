package most.system;

/**
 * Stand-in for the host program that loads the plug-in: its context, with the storage card, the
 * writing mode and the speech engine.
 */
public class Context {

	public static String storageCardPath = ".";

	public static boolean shortWriting;

	private static final TTSEngine ttsEngine = new TTSEngine();

	public static TTSEngine getTTSEngine() {
		return ttsEngine;
	}
}
