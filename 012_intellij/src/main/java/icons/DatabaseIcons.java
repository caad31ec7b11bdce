package icons;

import com.intellij.database.model.ObjectKind;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * The icons of database objects and SQL files.
 */
public final class DatabaseIcons {
  /**
   * Each path is resolved against this class's resources.
   */
  public static final Icon Sql = load("/icons/sql.png");
  public static final Icon Col = load("/icons/col.png");
  public static final Icon Table = load("/icons/table.png");
  public static final Icon View = load("/icons/view.png");
  public static final Icon Schema = load("/icons/schema.png");
  public static final Icon Function = load("/icons/function.png");
  public static final Icon Procedure = load("/icons/procedure.png");
  public static final Icon FunctionRun = load("/icons/functionRun.png");
  public static final Icon ProcedureRun = load("/icons/procedureRun.png");
  public static final Icon Index = load("/icons/index.png");
  public static final Icon Key = load("/icons/key.png");
  public static final Icon Object = load("/icons/object.png");
  public static final Icon ObjectGroup = load("/icons/objectGroup.png");
  public static final Icon Dbms = load("/icons/dbms.png");
  public static final Icon SubmitDB = load("/icons/submitDB.png");
  public static final Icon Connector = load("/icons/connector.png");
  public static final Icon UserDriver = load("/icons/userDriver.png");

  private DatabaseIcons() {
  }

  private static Icon load(String path) {
    return IconLoader.getIcon(path, DatabaseIcons.class);
  }

  /**
   * The icon of objects of the kind.
   */
  public static Icon forKind(@Nullable ObjectKind kind) {
    // Kinds share icons: FOREIGN_TABLE uses the table icon, MAT_VIEW the view icon, DATABASE the
    // schema icon and AGGREGATE the function icon.
    if (kind == ObjectKind.TABLE || kind == ObjectKind.FOREIGN_TABLE) return Table;
    if (kind == ObjectKind.VIEW || kind == ObjectKind.MAT_VIEW) return View;
    if (kind == ObjectKind.COLUMN) return Col;
    if (kind == ObjectKind.SCHEMA || kind == ObjectKind.DATABASE) return Schema;
    if (kind == ObjectKind.ROUTINE || kind == ObjectKind.AGGREGATE) return Function;
    if (kind == ObjectKind.INDEX) return Index;
    if (kind == ObjectKind.KEY || kind == ObjectKind.FOREIGN_KEY) return Key;
    // Any other kind, and null, gets the generic object icon.
    return Object;
  }
}
