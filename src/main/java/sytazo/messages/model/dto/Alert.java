package sytazo.messages.model.dto;

/**
 * A message row with a title, a text, an action word and, when cancelable, a cancel control.
 */
public class Alert {

	private String title;
	private String text;
	private String action;
	private boolean cancelable;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public boolean isCancelable() {
		return cancelable;
	}

}
