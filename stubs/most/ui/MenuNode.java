package most.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host program that loads the plug-in: a node of its menu tree, with a label, a
 * description, children, a parent, a current child and listeners.
 */
public class MenuNode {

	private final String label;

	String description;

	final List<MenuNode> children = new ArrayList<>();

	private final List<MenuListener> listeners = new ArrayList<>();

	private MenuNode parent, currentChild;

	public MenuNode(String label, String description) {
		this.label = label;
		this.description = description;
	}

	public void addNode(MenuNode node) {
		children.add(node);
		node.parent = this;
	}

	public void removeNode(String label) {
		children.removeIf(node -> node.label.equals(label));
	}

	public void removeAllNode() {
		children.clear();
	}

	/** Null when there is no child i. */
	public MenuNode getChild(int i) {
		return i >= 0 && i < children.size() ? children.get(i) : null;
	}

	public int getChildCount() {
		return children.size();
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public int indexOf(MenuNode node) {
		return children.indexOf(node);
	}

	/** The current child while it is among the children, else the first child. */
	public MenuNode getCurrentChild() {
		return children.contains(currentChild) ? currentChild : getChild(0);
	}

	public void setCurrentChild(MenuNode node) {
		currentChild = node;
	}

	public MenuNode getParent() {
		return parent;
	}

	public void setParent(MenuNode parent) {
		this.parent = parent;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public void addMenuListener(MenuListener listener) {
		listeners.add(listener);
	}

	/** Calls the listeners, as the host does when the node is selected. */
	void fire(Object source) {
		for (MenuListener listener : new ArrayList<>(listeners)) listener.itemSelected(source);
	}
}
