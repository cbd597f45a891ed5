package sytazo.messages.utils;

public class Constants {

	/**
	 * No drawer row.
	 */
	public static final int INVALID_POSITION = -1;

}
