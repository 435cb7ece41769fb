package most.ui.navigation;

/** Stand-in for the host program that loads the plug-in: a navigation key; code 12 is back. */
public class NavigationEvent {

	private final int code;

	public NavigationEvent(Object source, int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
