/*
 * Singleton DAO for Sms rows that adds paged, per-contact, task-only and text-search queries to
 * the generic base, all sorted newest first by "created". Errors are handled as in the base class:
 * the stack trace is printed and null is returned.
 */
package sytazo.messages.dao;

import sytazo.messages.model.Contact;
import sytazo.messages.model.Sms;

import android.content.Context;

import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class SmsDao extends OrmLiteDao<Sms> {

	protected SmsDao(Context context) {
		super(Sms.class, context);
	}

	public List<Sms> findByOffsetAndLimit(int offset, int limit) {
		List<Sms> result = null;
		try {
			// Paging example: offset 20, limit 20 returns the second page of 20 messages, newest
			// first. The limit is boxed to Long for QueryBuilder.limit.
			result = dao.queryBuilder().limit(Long.valueOf(limit)).offset(offset)
					.orderBy("created", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<Sms> findByContactAndOffsetAndLimit(Contact contact, int offset,
			int limit) {
		List<Sms> result = null;
		try {
			result = dao.queryBuilder().limit(Long.valueOf(limit)).offset(offset)
					.orderBy("created", false).where().eq("contact_id", contact)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<Sms> getSmsTasksItemsByContact(Contact contact) {
		List<Sms> result = null;
		try {
			result = dao.queryBuilder().orderBy("created", false).where()
					.eq("contact_id", contact).and().isNotNull("taskId").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Newest first, the SMS whose body or address contains the text.
	 */
	public List<Sms> search(String text) {
		List<Sms> result = null;
		try {
			// Each LIKE gets its own SelectArg with the same %text% pattern, and or() lets either
			// column match.
			result = dao.queryBuilder().orderBy("created", false).where()
					.like(Sms.BODY, new SelectArg("%" + text + "%")).or()
					.like(Sms.ADDRESS, new SelectArg("%" + text + "%")).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

}
