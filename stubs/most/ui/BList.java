package most.ui;

/**
 * Stand-in for the host program that loads the plug-in: a list in the menu. Its items are child
 * nodes whose description is the item's text; the selected item is the current child.
 */
public class BList extends MenuNode {

	/** Null items give an empty list. */
	public BList(String label, String description, String[] items) {
		super(label, description);
		if (items != null) addAll(items);
	}

	public BList(String label, String description, String hint, String topic) {
		super(label, description);
	}

	public String getItem(int i) {
		return getChild(i).getDescription();
	}

	public void replaceItem(String text, int i) {
		getChild(i).description = text;
	}

	public void add(String text) {
		addNode(new MenuItem("", text));
	}

	public void add(String text, int i) {
		MenuItem item = new MenuItem("", text);
		item.setParent(this);
		children.add(i, item);
	}

	public void remove(String text) {
		children.removeIf(item -> item.getDescription().equals(text));
	}

	public void remove(int i) {
		children.remove(i);
	}

	public void removeAll() {
		removeAllNode();
	}

	public void addAll(String[] items) {
		for (String text : items) add(text);
	}

	public String getSelectedItem() {
		return getCurrentChild().getDescription();
	}

	public int getSelectionIndex() {
		return indexOf(getCurrentChild());
	}

	public void setSelectionIndex(int i) {
		setCurrentChild(getChild(i));
	}
}
