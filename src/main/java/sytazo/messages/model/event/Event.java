package sytazo.messages.model.event;

/**
 * A message on the bus: a code that says what happened and an optional value.
 */
public class Event {

	private final String code;
	private Object value;

	public Event(String code) {
		this.code = code;
	}

	public boolean isEventCode(String code) {
		return this.code.equals(code);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
