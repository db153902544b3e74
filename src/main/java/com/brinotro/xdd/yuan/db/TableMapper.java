/*
 * Maps entity classes to SQLite tables and rows by reflection. The table name comes from
 * NamedTypeAnnotation. Columns come from public fields that carry FieldAnnotation, renamed from
 * camelCase to snake_case. createTableSql turns those fields into a CREATE TABLE statement.
 * populateFromCursor and fillContentValues copy values between rows and objects using per-class
 * metadata, which is worked out once and then held in static maps. Each map is locked on itself.
 */
package com.brinotro.xdd.yuan.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.entity.AbstractEntity;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class TableMapper {

	/**
	 * Filled on first use for each class and never emptied.
	 */
	private static HashMap<Class<?>,String> tableNames = new HashMap<Class<?>, String>();
	private static HashMap<Class<?>,String[]> columnNames = new HashMap<Class<?>, String[]>();
	private static HashMap<Class<?>,ColumnMeta> metaCache = new HashMap<Class<?>,ColumnMeta>();
	
	/**
	 * The two arrays run in parallel: columns[i] is the column of fields[i], or null when that
	 * field has no FieldAnnotation.
	 */
	private static final class ColumnMeta {
		Field[] fields;
		String[] columns;
	}
	
	/**
	 * A class without NamedTypeAnnotation throws IllegalStateException. Nothing is cached for it,
	 * so every later call throws again.
	 */
	public static String  getTableName(Class<?> _class) {
		synchronized (tableNames) {
			String name = tableNames.get(_class);

			if (name == null) {
				NamedTypeAnnotation annotation = (NamedTypeAnnotation) _class.getAnnotation(NamedTypeAnnotation.class);
				if (annotation == null) {
					throw new IllegalStateException("Need Table Annotation!");
				}
				
				name = annotation.name();
				tableNames.put(_class, name);
			}

			return name;
		}
	}

	public static String[] getColumnNames(Class<?> _class) {
		synchronized (columnNames) {
			String[] names = columnNames.get(_class);

			if (names == null) {

				List<String> nameList = new ArrayList<String>();

				// Names follow the order of getFields. Fields without the annotation are skipped.
				Field[] fields = _class.getFields();
				for (Field field : fields) {
					FieldAnnotation annotation = (FieldAnnotation) field
							.getAnnotation(FieldAnnotation.class);
					if (annotation == null)
						continue;

					String columnName = toColumnName(field.getName());
					nameList.add(columnName);
				}

				names = (String[]) nameList.toArray(new String[nameList.size()]);
				columnNames.put(_class, names);
			}
			return names;
		}
	}
	
	// camelCase field name to snake_case column name
	private static String toColumnName(String fieldName) {
		// Each capital letter becomes an underscore plus its lower case. For example, "userId"
		// gives "user_id", and "imageURL" gives "image_u_r_l".
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<fieldName.length();i++) {	
			char ch = fieldName.charAt(i);
			if(Character.isUpperCase(ch))
				sb.append('_');
			sb.append(Character.toLowerCase(ch));
		}
		return sb.toString();
	}
	
	/**
	 * For annotated fields identity, long userId and String name, this yields "CREATE TABLE t
	 * (identity INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER,name TEXT);". The column order
	 * follows getFields.
	 */
	public static String createTableSql(final Class<?> _class) {
		
		String tableName = getTableName(_class);
		
		final StringBuilder cs = new StringBuilder();
		cs.append(String.format("CREATE TABLE %s  (", tableName));
		boolean first = true;
		final Field[] fields = _class.getFields(); 
		for(Field field : fields) {
			FieldAnnotation annotation = field.getAnnotation(FieldAnnotation.class);
			if(annotation == null)
				continue;
			
			// A comma goes before every annotated column except the first.
			if(first)
				first = false;
			else
				cs.append(",");
			
			// A field named identity becomes the autoincrement key whatever its Java type.
			if(field.getName().equals("identity")) {
				cs.append("identity INTEGER PRIMARY KEY AUTOINCREMENT");
			}
			else {
				final Class<?> type = field.getType();
			
				cs.append(toColumnName(field.getName()));
				// int, long, boolean and Calendar all share INTEGER storage. Calendar is stored as
				// epoch milliseconds, and boolean is read back as true only when the value is 1.
				if(type.equals(int.class) || type.equals(long.class)){
					cs.append(" INTEGER");			
				}
				else if(type.equals(boolean.class)) {
					cs.append(" INTEGER");		
				}
				else if(type.equals(Calendar.class)) {
					cs.append(" INTEGER");	
				}
				else if(type.equals(String.class)){
					cs.append(" TEXT");
				}
				else if(type.equals(float.class)) {
					cs.append(" REAL");
				}
				else {
					assert(false);
				}
			}
		}
		cs.append(");");
		return cs.toString();
	}

	/**
	 * Unlike getColumnNames, this keeps every public field with a null placeholder, so index i
	 * matches in fields and columns.
	 */
	private static ColumnMeta getColumnMeta(Class<?> _class) {
		synchronized (metaCache) {
			ColumnMeta meta = metaCache.get(_class);
			if (meta == null) {

				meta = new ColumnMeta();
				meta.fields = _class.getFields();
				meta.columns = new String[meta.fields.length];

				for (int i = 0; i < meta.fields.length; i++) {
					FieldAnnotation annotation = (FieldAnnotation) meta.fields[i]
							.getAnnotation(FieldAnnotation.class);
					String columnName = annotation == null ? null
							: toColumnName(meta.fields[i].getName());
					meta.columns[i] = columnName;
				}
				metaCache.put(_class, meta);
			}
			return meta;
		}
	}
	
	/**
	 * Columns absent from the cursor (index -1) leave the field untouched, so a query that selects
	 * only some columns still works. A field that fails to map is logged and skipped. The entity
	 * must extend AbstractEntity, because buildSubFields is called after all columns are set.
	 */
	public static <T> void populateFromCursor(T entity,Cursor cursor) {
		
		ColumnMeta meta = getColumnMeta(entity.getClass());
		for(int i=0;i<meta.fields.length;i++) {
			
			String column = meta.columns[i];
			if(column != null) {
				int index = cursor.getColumnIndex(column);
				if(-1 != index) {
					Field field = meta.fields[i];
					Class<?> type = field.getType();
					try {
						
						if(type.equals(Calendar.class)) {
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(cursor.getLong(index));
							field.set(entity, calendar);
						}
						else if(type.equals(int.class)) {
							field.setInt(entity, cursor.getInt(index));
						}
						else if(type.equals(long.class)) {
							field.setLong(entity, cursor.getLong(index));
						}
						else if(type.equals(boolean.class)) {
							// Any stored value other than 1, including 0 or 2, gives false.
							field.setBoolean(entity,cursor.getInt(index) == 1);
						}
						else if(type.equals(float.class)) {
							field.setFloat(entity, cursor.getFloat(index));
						}
						else if(type.equals(String.class)) {
							field.set(entity, cursor.getString(index));
						}
						
					}catch(Exception e) {
						Logger.error("RO-Mapping failed.",e);
					}
				}
			}
		}
		//构建子项
		try {
			((AbstractEntity)entity).buildSubFields();
		} catch (JSONException e) {
			// A JSON error while building sub-fields is rethrown as AppException with code 60000.
			throw new AppException(60000,e);
		}
	}

	/**
	 * Skips identity, so SQLite assigns it on insert, and logs and skips any field that fails to
	 * read.
	 */
	public static <T> void fillContentValues(T entity,ContentValues values) {

		ColumnMeta meta = getColumnMeta(entity.getClass());
		for(int i=0;i<meta.fields.length;i++) {
			String column = meta.columns[i];
			Field field = meta.fields[i];
			if(column != null && !column.equals("identity") ) {
				Class<?> type = field.getType();
				try {
					
					if(type.equals(int.class)) {
						values.put(column, field.getInt(entity));
					}
					else if(type.equals(long.class)) {
						values.put(column, field.getLong(entity));
					}
					else if(type.equals(boolean.class)) {
						values.put(column, field.getBoolean(entity));
					}
					else if(type.equals(float.class)) {
						values.put(column, field.getFloat(entity));
					}
					else if(type.equals(String.class)) {
						values.put(column, (String)field.get(entity));
					}
					else if(type.equals(Calendar.class)) {
						Calendar calendar = (Calendar)field.get(entity);
						// A null Calendar puts no value for its column, so an insert stores NULL
						// there and an update leaves the column unchanged.
						if (calendar != null) {
							values.put(column, calendar.getTimeInMillis());
						}
					}
				}catch(Exception e) {
					Logger.error("OR-Mapping failed.",e);
				}
			}
		}
	}
}
