package most.ui;

/** Stand-in for the host program that loads the plug-in: a menu item. */
public class MenuItem extends MenuNode {

	public MenuItem(String label, String description) {
		super(label, description);
	}

	/** The hint and the topic are not used by the stand-in. */
	public MenuItem(String label, String description, String hint, String topic) {
		super(label, description);
	}
}
