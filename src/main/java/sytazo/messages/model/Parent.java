package sytazo.messages.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Base of every stored row: a generated id and the time the row's message or link was created.
 * Rows travel as intent extras, hence Serializable.
 */
public class Parent implements Serializable {

	@DatabaseField(generatedId = true)
	private Long id;

	@DatabaseField
	private Long created;

	/**
	 * The time the row was marked deleted; null for a live row. AccountDao reads it.
	 */
	@DatabaseField
	private Long deleted;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isSaved() {
		return id != null;
	}

	public Long getCreated() {
		return created;
	}

	public void setCreated(Long created) {
		this.created = created;
	}

	public void setDeleted(Long deleted) {
		this.deleted = deleted;
	}

}
