package most.ui;

/** Stand-in for the host program that loads the plug-in: what a selected menu node calls. */
public interface MenuListener {

	void itemSelected(Object source);
}
