/*
 * Generic data-access wrapper around an ORMLite Dao keyed by Long ids. It offers save, lookup,
 * count, delete and substring search, selected by column name or by an example object. Each method
 * builds a query from the dao's query or delete builder and runs it. On SQLException it prints the
 * stack trace and returns the default (null for entities and lists, 0 for counts) instead of
 * throwing. The "Example" methods read each named property from an example object by reflection
 * through getPropertyValue, add one equality clause per name, and join them all with AND.
 * Subclasses pass their entity class to the constructor, which takes the matching Dao from
 * DaoHelper.
 */
package sytazo.messages.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import hugo.weaving.DebugLog;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;

public class OrmLiteDao <T> {

	protected Context context;
	/**
	 * Set once in the constructor. It is left null if the lookup throws, because the exception is
	 * only printed.
	 */
	protected Dao<T, Long> dao;

	protected OrmLiteDao(Class<T> entityClass, Context context) {
		this.context = context;
		try {
			// The Dao is looked up through the DaoHelper instance obtained for this context, by
			// entity class.
			dao = DaoHelper.getInstance(context).getDao(entityClass);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create or update entity.
	 */
	@DebugLog
	public T save(T entity) {
		try {
			// createOrUpdate inserts when no row has the entity's id and updates otherwise.
			dao.createOrUpdate(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The same reference is returned whether or not the write succeeded, so callers cannot
		// detect a failed save from the result.
		return entity;
	}

	@DebugLog
	public T findOneByProperty(String propertyName, Object propertyValue) {
		T entity = null;
		try {
			// queryForFirst yields null when no row matches, the same value returned on an error.
			entity = dao.queryBuilder().where().eq(propertyName, propertyValue)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entity;
	}

	@DebugLog
	public List<T> findByProperty(String propertyName, Object propertyValue) {
		List<T> entities = null;
		try {
			entities = dao.queryBuilder().where()
					.eq(propertyName, propertyValue).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entities;
	}

	@DebugLog
	public List<T> findOrderedByProperty(String orderedBy, boolean ascending,
			String propertyName, Object propertyValue) {
		List<T> entities = null;
		try {
			// orderBy is set on the builder before where(), so the returned list is both filtered
			// and sorted.
			entities = dao.queryBuilder().orderBy(orderedBy, ascending).where()
					.eq(propertyName, propertyValue).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entities;
	}

	@DebugLog
	public T findOneByExample(Object example, String... properties) {
		T entity = null;
		try {
			// One eq clause is added per property name, and and(n) then merges those n clauses.
			// For example, ("address", "contact_id") becomes address = ? AND contact_id = ?.
			Where<T, Long> where = dao.queryBuilder().where();
			for (String propertyName : properties) {
				Object propertyValue = getPropertyValue(example, propertyName);
				where.eq(propertyName, propertyValue);
			}
			where.and(properties.length);
			entity = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entity;
	}

	@DebugLog
	public List<T> findByExample(Object example, String... propertyNames) {
		List<T> entities = null;
		try {
			Where<T, Long> where = dao.queryBuilder().where();
			for (String propertyName : propertyNames) {
				Object propertyValue = getPropertyValue(example, propertyName);
				where.eq(propertyName, propertyValue);
			}
			where.and(propertyNames.length);
			entities = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entities;
	}

	@DebugLog
	public List<T> findOrderedByExample(String orderedBy, boolean ascending,
			Object example, String... propertyNames) {
		List<T> entities = null;
		try {
			Where<T, Long> where = dao.queryBuilder().orderBy(orderedBy, ascending).where();
			for (String propertyName : propertyNames) {
				Object propertyValue = getPropertyValue(example, propertyName);
				where.eq(propertyName, propertyValue);
			}
			where.and(propertyNames.length);
			entities = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entities;
	}

	private Object getPropertyValue(Object object, String propertyName) {
		Object value = null;
		try {
			// Cuts the name at the first "_id" to get the Java field name: "contact_id" gives
			// index 7 and field "contact". A bare "_id" gives index 0, so it is kept unchanged,
			// and "taskId" has no match and is used as is.
			int index = propertyName.indexOf("_id");
			String fieldName = propertyName;
			if (index > 0) {
				fieldName = propertyName.substring(0, index);
			}

			// getDeclaredField searches only the example's own class, not its superclasses. Any
			// failure leaves value null, which the caller then uses as the comparison value.
			Field field = object.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			value = field.get(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Deletes from DB entity with this Id
	 */
	@DebugLog
	public void delete(Long entityId) {
		try {
			dao.deleteById(entityId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes all records of this DB table
	 */
	@DebugLog
	public void deleteAll() {
		try {
			// A delete builder with no where clause removes every row of the table.
			dao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes from DB given entity It doesn't set @DatabaseField(generatedId =
	 * true) fields to null value
	 */
	@DebugLog
	public void delete(T entity) {
		try {
			dao.delete(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@DebugLog
	public void deleteByProperty(String propertyName, Object propertyValue) {
		try {
			// Only rows whose property equals the value are deleted.
			DeleteBuilder<T, Long> deleteBuilder = dao.deleteBuilder();
			Where<T, Long> where = deleteBuilder.where().eq(propertyName,
					propertyValue);
			deleteBuilder.setWhere(where);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@DebugLog
	public void deleteByExample(Object example, String... propertyNames) {
		try {
			DeleteBuilder<T, Long> deleteBuilder = dao.deleteBuilder();
			Where<T, Long> where = deleteBuilder.where();
			for (String propertyName : propertyNames) {
				Object propertyValue = getPropertyValue(example, propertyName);
				where.eq(propertyName, propertyValue);
			}
			where.and(propertyNames.length);
			deleteBuilder.setWhere(where);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Find all elements in DB
	 */
	@DebugLog
	public List<T> findAll() {
		List<T> entities = null;
		try {
			entities = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entities;
	}

	@DebugLog
	public List<T> findOrederedAll(String orderedBy, boolean ascending) {
		List<T> entities = null;
		try {
			// Returns every row, sorted by the orderedBy column; ascending false gives descending
			// order.
			entities = dao.queryBuilder().orderBy(orderedBy, ascending).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entities;
	}

	/**
	 * Find in DB entity with this Id
	 */
	@DebugLog
	public T findOneById(Long id) {
		T entity = null;
		try {
			// queryForId returns null when no row has this id.
			entity = dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entity;
	}

	@DebugLog
	public long countByProperty(String propertyName, Object propertyValue) {
		long result = 0;
		try {
			// countOf issues a COUNT over the same equality filter instead of loading the rows.
			result = dao.queryBuilder().where().eq(propertyName, propertyValue)
					.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@DebugLog
	public long countByExample(Object example, String... propertyNames) {
		long result = 0;
		try {
			Where<T, Long> where = dao.queryBuilder().where();
			for (String propertyName : propertyNames) {
				Object propertyValue = getPropertyValue(example, propertyName);
				where.eq(propertyName, propertyValue);
			}
			where.and(propertyNames.length);
			result = where.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@DebugLog
	public long countAll() {
		long result = 0;
		try {
			QueryBuilder<T, Long> queryBuilder = dao.queryBuilder();
			result = queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@DebugLog
	public List<T> likeProperty(String propertyName, String filter) {
		List<T> result = null;
		try {
			// The filter is wrapped in % to match a substring anywhere, so "ann" matches "Joanna".
			// SelectArg binds it as a parameter, but % or _ inside the filter still act as
			// wildcards.
			result = dao.queryBuilder().where()
					.like(propertyName, new SelectArg("%" + filter + "%")).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@DebugLog
	public List<T> likeProperties(String filter, String... propertyNames) {
		List<T> result = null;
		try {
			Where<T, Long> where = dao.queryBuilder().where();
			for (String propertyName : propertyNames) {
				where.like(propertyName, new SelectArg("%" + filter + "%"));
			}
			where.or(propertyNames.length);
			result = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@DebugLog
	public void refresh(T t) {
		try {
			// Reloads the fields of t from the row with t's id.
			dao.refresh(t);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
