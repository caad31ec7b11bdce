package com.intellij.database.dataSource.connection.statements;

import com.intellij.database.datagrid.mutating.ColumnQueryData;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * A statement with '?' parameters: its text (with the parameters' offsets in it, when known) and the values bound.
 */
public class ParameterizedStatementData {
  private final Basis myBasis;
  private final Decoration myDecoration;

  public ParameterizedStatementData(@NotNull Basis basis, @NotNull Decoration decoration) {
    myBasis = basis;
    myDecoration = decoration;
  }

  @NotNull
  public Basis getBasis() {
    return myBasis;
  }

  @NotNull
  public Decoration getDecoration() {
    return myDecoration;
  }

  void bind(@NotNull PreparedStatement statement) throws SQLException {
    List<Parameter> parameters = myDecoration.getInParameters();
    for (int i = 0; i < parameters.size(); i++) {
      Parameter parameter = parameters.get(i);
      // A position above 0 is used as is; otherwise it is the list index plus one. For example,
      // two unpositioned parameters bind to 1 and 2.
      statement.setObject(parameter.myPosition > 0 ? parameter.myPosition : i + 1, parameter.getData().getObject());
    }
  }

  public static class Basis {
    private final String mySql;
    private final int[] myOffsets;

    public Basis(@NotNull String sql, int @Nullable [] offsets) {
      mySql = sql;
      myOffsets = offsets;
    }

    @NotNull
    public String getSql() {
      return mySql;
    }

    public int @Nullable [] getOffsets() {
      return myOffsets;
    }
  }

  public static class Decoration {
    private final List<Parameter> myInParameters;

    public Decoration(@NotNull List<Parameter> inParameters) {
      myInParameters = inParameters;
    }

    @NotNull
    public List<Parameter> getInParameters() {
      return myInParameters;
    }
  }

  public static class Parameter {
    private final ColumnQueryData myData;
    private final int myPosition;

    public Parameter(@NotNull ColumnQueryData data) {
      // -1 means no position, so bind places the parameter by its list index.
      this(data, -1);
    }

    /**
     * Only this package can pin an explicit position, counted from 1.
     */
    Parameter(@NotNull ColumnQueryData data, int position) {
      myData = data;
      myPosition = position;
    }

    @NotNull
    public ColumnQueryData getData() {
      return myData;
    }
  }
}
