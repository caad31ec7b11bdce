package com.intellij.database.dbimport;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How data is imported into tables of a DBMS: the column type of values no merger takes, the mergers giving the types of
 * numbers, and the statements that switch the fast mode of an import on and off.
 */
public abstract class ImportManager {
  protected final Dbms myDbms;
  private final String myFallbackType;
  /**
   * The DBMS's settings of the import as its manager gives them (an int and four flags); nothing in the sources reads them yet.
   */
  private final int mySetting;
  private final boolean[] myFlags;
  private final List<TypeMerger> myMergers;

  protected ImportManager(@NotNull Dbms dbms, @NotNull String fallbackType, int setting, boolean flag1, boolean flag2, boolean flag3,
                          boolean flag4, @NotNull TypeMerger... mergers) {
    myDbms = dbms;
    myFallbackType = fallbackType;
    mySetting = setting;
    // The flags are kept in the order the constructor takes them, flag1 first.
    myFlags = new boolean[]{flag1, flag2, flag3, flag4};
    // The mergers are kept in the order given, and the list can't be added to or removed from.
    myMergers = Collections.unmodifiableList(Arrays.asList(mergers));
  }

  /**
   * Whether the manager serves a server of that version (null: not known).
   */
  public boolean isSuitable(@Nullable Version version) {
    // By default the manager serves any server, including one whose version isn't known.
    return true;
  }

  /**
   * Fast mode on and off differ only by the flag passed on, so a DBMS overrides getQueries and not
   * these two.
   */
  public @NotNull List<String> getFastModeOnQueries(@NotNull ImportInfo info) {
    return getQueries(info, true);
  }

  public @NotNull List<String> getFastModeOffQueries(@NotNull ImportInfo info) {
    return getQueries(info, false);
  }

  /**
   * The statements every import of the DBMS runs to switch fast mode on (or off); none by default.
   */
  protected @NotNull List<String> getQueries(@NotNull ImportInfo info, boolean on) {
    // The list is new on each call, so a caller may add statements to it.
    return new ArrayList<>();
  }

  /**
   * A builder in the dialect of the element's data source.
   */
  protected @NotNull DdlBuilder createBuilder(@NotNull DbElement context) {
    return new DdlBuilder().configureFor(context);
  }

  /**
   * Writes "ALTER KIND name" of the object.
   */
  protected @NotNull DdlBuilder alter(@NotNull DdlBuilder builder, @NotNull String kind, @NotNull DasObject object) {
    return builder.keywords("ALTER", kind).space().identifier(object);
  }
}
