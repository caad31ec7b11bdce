package com.intellij.database.settings;

import com.intellij.database.csv.CsvFormat;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.Topic;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The database tools' settings: what the execute actions run.
 */
public class DatabaseSettings {
  /**
   * One instance for the whole application. getSettings always returns it.
   */
  private static final DatabaseSettings ourSettings = new DatabaseSettings();

  /**
   * What an execute action runs when nothing is selected.
   */
  public enum ExecOption {
    /** The statement at the caret. */
    STATEMENT,
    /** The statement at the caret and those after it. */
    STATEMENT_AND_BELOW,
    /** Every statement of the file. */
    SCRIPT
  }

  /**
   * The options of the execute action and its alternatives (Alt1 to Alt3 read them in order).
   */
  public final List<ExecOption> execOptions = List.of(ExecOption.STATEMENT, ExecOption.STATEMENT_AND_BELOW, ExecOption.SCRIPT);

  /**
   * Whether a statement that changes all rows of a table (no WHERE clause) is confirmed before it runs.
   */
  public boolean warnAboutUnsafeQuery = true;

  private int myPrefetchSize = 100;
  private boolean myLimitPageSize = true;
  /**
   * Only applies while myLimitPageSize is true.
   */
  private int myPageSize = 500;
  private int myMaxLobLength = 10000;

  /**
   * Whether a result shows at most {@link #getPageSize()} rows at a time.
   */
  public boolean isLimitPageSize() {
    return myLimitPageSize;
  }

  public int getPageSize() {
    return myPageSize;
  }

  /**
   * How many rows are read from a result at a time at least.
   */
  public int getPrefetchSize() {
    return myPrefetchSize;
  }

  /**
   * How many characters or bytes of a large object are read with its row.
   */
  public int getMaxLobLength() {
    return myMaxLobLength;
  }

  /**
   * Hears that the settings were changed and stored.
   */
  public interface Listener {
    void settingsChanged();
  }

  public static final Topic<Listener> TOPIC = Topic.create("database settings", Listener.class);

  /**
   * An immutable list. setCsvFormats replaces it rather than changing it in place.
   */
  private List<CsvFormat> myCsvFormats = List.of(CsvFormat.CSV, CsvFormat.TSV);

  /**
   * The formats rows are exported in, as the user keeps them (in order).
   */
  @NotNull
  public List<CsvFormat> getCsvFormats() {
    return myCsvFormats;
  }

  public void setCsvFormats(@NotNull List<CsvFormat> formats) {
    // The list is copied, so later changes to the caller's list have no effect. List.copyOf throws
    // NullPointerException on a null element.
    myCsvFormats = List.copyOf(formats);
  }

  /**
   * Tells the listeners of the application that the settings changed.
   */
  public static void fireSettingsChanged() {
    // The publisher is synchronous: every listener runs on the calling thread before this returns.
    // Nothing is stored here.
    ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).settingsChanged();
  }

  @NotNull
  public static DatabaseSettings getSettings() {
    return ourSettings;
  }

  @NotNull
  public static ExecOption getDefaultExecOption() {
    // execOptions is final and immutable, so this is always STATEMENT.
    return getSettings().execOptions.get(0);
  }
}
