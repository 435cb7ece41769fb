package most.ui;

import most.system.Context;

/** Stand-in for the host program that loads the plug-in: a text field in the menu. */
public class BTextField extends MenuNode {

	private String text = "";

	boolean editable = true;

	public BTextField(String label, String description, String text, String topic, Context context) {
		this(label, description, text, context);
	}

	public BTextField(String label, String description, String text, Context context) {
		super(label, description);
		setText(text);
	}

	public String getText() {
		return text;
	}

	/** Null leaves the field empty. */
	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public void clearText() {
		text = "";
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** The stand-in shows the content anyway. */
	public BTextField setSayContent(boolean sayContent) {
		return this;
	}

	/** The stand-in has no cursor position. */
	public void enablePosition(boolean enable) {
	}
}
