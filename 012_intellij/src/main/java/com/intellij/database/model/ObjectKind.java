package com.intellij.database.model;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The kind of a database object (table, column, routine, ...), known by its code such as "foreign key".
 * Each kind exists once; a dialect may create kinds of its own, which join the same register.
 */
public class ObjectKind implements Comparable<ObjectKind> {
  /**
   * Every kind created so far, by code.
   */
  public static final Map<String, ObjectKind> ourKinds = new ConcurrentHashMap<>();

  /**
   * ourKinds is declared above so it exists before these constants are built; static fields
   * initialise in order, and each constructor adds to the map.
   */
  public static final ObjectKind NONE = new ObjectKind("none");
  public static final ObjectKind ROOT = new ObjectKind("root");
  public static final ObjectKind DATABASE = new ObjectKind("database");
  public static final ObjectKind SCHEMA = new ObjectKind("schema");
  public static final ObjectKind ACCESS_METHOD = new ObjectKind("access method");
  public static final ObjectKind AGGREGATE = new ObjectKind("aggregate");
  public static final ObjectKind ALIAS_TYPE = new ObjectKind("alias type");
  public static final ObjectKind ARGUMENT = new ObjectKind("argument");
  public static final ObjectKind BODY = new ObjectKind("body");
  public static final ObjectKind CHECK = new ObjectKind("check");
  public static final ObjectKind CLUSTER = new ObjectKind("cluster");
  public static final ObjectKind COLLATION = new ObjectKind("collation");
  public static final ObjectKind COLLECTION_TYPE = new ObjectKind("collection type");
  public static final ObjectKind COLUMN = new ObjectKind("column");
  public static final ObjectKind CONNECTION = new ObjectKind("connection");
  public static final ObjectKind DATA_FILE = new ObjectKind("data file");
  public static final ObjectKind DB_LINK = new ObjectKind("database link");
  public static final ObjectKind DEFAULT = new ObjectKind("default");
  public static final ObjectKind EXCEPTION = new ObjectKind("exception");
  public static final ObjectKind EXTENSION = new ObjectKind("extension");
  public static final ObjectKind EXTERNAL_SCHEMA = new ObjectKind("external schema");
  public static final ObjectKind FOREIGN_DATA_WRAPPER = new ObjectKind("foreign data wrapper");
  public static final ObjectKind FOREIGN_KEY = new ObjectKind("foreign key");
  public static final ObjectKind FOREIGN_TABLE = new ObjectKind("foreign table");
  public static final ObjectKind INDEX = new ObjectKind("index");
  public static final ObjectKind KEY = new ObjectKind("key");
  public static final ObjectKind MACRO = new ObjectKind("macro");
  public static final ObjectKind MAT_LOG = new ObjectKind("materialized log");
  public static final ObjectKind MAT_VIEW = new ObjectKind("materialized view");
  public static final ObjectKind METHOD = new ObjectKind("method");
  public static final ObjectKind OBJECT_ATTRIBUTE = new ObjectKind("object attribute");
  public static final ObjectKind OBJECT_TYPE = new ObjectKind("object type");
  public static final ObjectKind OPERATOR = new ObjectKind("operator");
  public static final ObjectKind PACKAGE = new ObjectKind("package");
  public static final ObjectKind PARTITION = new ObjectKind("partition");
  public static final ObjectKind PROJECTION = new ObjectKind("projection");
  public static final ObjectKind ROLE = new ObjectKind("role");
  public static final ObjectKind ROUTINE = new ObjectKind("routine");
  public static final ObjectKind RULE = new ObjectKind("rule");
  public static final ObjectKind SCHEDULED_EVENT = new ObjectKind("event");
  public static final ObjectKind SCRIPT = new ObjectKind("script");
  public static final ObjectKind SEQUENCE = new ObjectKind("sequence");
  public static final ObjectKind SERVER = new ObjectKind("server");
  public static final ObjectKind SYNONYM = new ObjectKind("synonym");
  public static final ObjectKind TABLE = new ObjectKind("table");
  public static final ObjectKind TABLESPACE = new ObjectKind("tablespace");
  public static final ObjectKind TABLE_TYPE = new ObjectKind("table type");
  public static final ObjectKind TRIGGER = new ObjectKind("trigger");
  public static final ObjectKind USER = new ObjectKind("user");
  public static final ObjectKind USER_MAPPING = new ObjectKind("user mapping");
  public static final ObjectKind VARIABLE = new ObjectKind("variable");
  public static final ObjectKind VIEW = new ObjectKind("view");
  public static final ObjectKind VIRTUAL_TABLE = new ObjectKind("virtual table");

  private final String myCode;

  /**
   * Only the first kind created with a code joins the register. A later one with the same code
   * still works, but lookups by code return the first. Equality is identity, so the two are never
   * equal.
   */
  public ObjectKind(@NotNull String code) {
    myCode = code;
    ourKinds.putIfAbsent(code, this);
  }

  /**
   * The code, lower case with blanks, as written in a model's serialized form.
   */
  public @NotNull String code() {
    return myCode;
  }

  /**
   * The code in constant form, such as "FOREIGN_KEY".
   */
  public @NotNull String name() {
    // Locale.ENGLISH keeps the result independent of the default locale, e.g. "foreign key"
    // becomes FOREIGN_KEY.
    return myCode.toUpperCase(Locale.ENGLISH).replace(' ', '_');
  }

  @Override
  public int compareTo(@NotNull ObjectKind o) {
    // Alphabetical by code, e.g. "column" before "foreign key". Two distinct kinds with one code
    // compare as 0 although they are not equal.
    return myCode.compareTo(o.myCode);
  }

  @Override
  public String toString() {
    return myCode;
  }
}
