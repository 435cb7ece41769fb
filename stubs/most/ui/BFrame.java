package most.ui;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import most.system.Context;

/**
 * Stand-in for the host program that loads the plug-in: its window, which keeps the focused menu
 * node and delivers the user's selections to the menu listeners. A null focus is a closed window.
 */
public class BFrame {

	/** The user's input, read by the example and by the file dialog. */
	public static BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

	private final Context inputContext = new Context();

	private MenuNode focus;

	private boolean moved;

	public Context getInputContext() {
		return inputContext;
	}

	public MenuNode getFocus() {
		return focus;
	}

	public void jumpTo(MenuNode node) {
		focus = node;
		moved = true;
	}

	public boolean windowClosing() {
		return true;
	}

	/**
	 * Selects child i of the focused node. In a list, it selects the item and calls the list's
	 * listeners with the list. Elsewhere the child becomes the current child; a list is entered,
	 * another child's listeners are called with the child, and a child with children is entered
	 * then, unless a listener moved the focus.
	 */
	public void select(int i) {
		MenuNode child = focus.getChild(i);
		if (child == null) return;
		if (focus instanceof BList) {
			((BList) focus).setSelectionIndex(i);
			focus.fire(focus);
			return;
		}
		focus.setCurrentChild(child);
		if (child instanceof BList) {
			focus = child;
			return;
		}
		moved = false;
		child.fire(child);
		if (!moved && child.hasChildren()) focus = child;
	}

	/** Types the text into the text field that is child i of the focused node, then presses Enter there. */
	public void type(int i, String text) {
		MenuNode child = focus.getChild(i);
		if (child instanceof BTextField && ((BTextField) child).editable) ((BTextField) child).setText(text);
		select(i);
	}
}
