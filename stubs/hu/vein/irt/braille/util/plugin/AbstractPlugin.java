package hu.vein.irt.braille.util.plugin;

import java.util.Properties;

import most.system.Context;
import most.ui.BFrame;
import most.ui.MenuItem;
import most.ui.MenuNode;
import most.ui.navigation.NavigationEvent;

/**
 * Stand-in for the host program that loads the plug-in: the plug-in's base, a window with a root
 * menu, the plug-in's settings and the input context.
 */
public abstract class AbstractPlugin extends BFrame {

	protected BFrame parent;

	protected MenuItem menu;

	protected Properties settings = new Properties();

	protected Context context;

	private boolean created;

	public AbstractPlugin(BFrame parent, String name, String description) {
		this.parent = parent;
		menu = new MenuItem(name, description);
		context = getInputContext();
	}

	/** Builds the menu on the first open only, then puts the focus on it. */
	public void open() {
		if (!created) {
			created = true;
			createMenu();
		}
		jumpTo(menu);
	}

	protected abstract void createMenu();

	/** Code 12 is back: the focus goes to its parent, and back from the root menu closes the plug-in. */
	public void navigationEventOccured(NavigationEvent event) {
		if (event.getCode() != 12 || getFocus() == null) return;
		MenuNode up = getFocus().getParent();
		if (up != null) jumpTo(up);
		else if (windowClosing()) jumpTo(null);
	}
}
