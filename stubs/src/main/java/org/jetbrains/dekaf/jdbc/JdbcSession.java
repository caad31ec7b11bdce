// Stand-in for the host's JDBC access library (dekaf): a session over a JDBC connection.
package org.jetbrains.dekaf.jdbc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.dekaf.core.DBQueryRunner;
import org.jetbrains.dekaf.core.DBSession;
import org.jetbrains.dekaf.core.InSession;
import org.jetbrains.dekaf.core.Layouts;
import org.jetbrains.dekaf.core.ResultLayout;
import org.jetbrains.dekaf.exceptions.DBException;
import org.jetbrains.dekaf.sql.SqlQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class JdbcSession implements DBSession {
  private final Connection myConnection;

  public JdbcSession(@NotNull Connection connection) {
    myConnection = connection;
  }

  @Override
  public Connection getConnection() {
    return myConnection;
  }

  @Override
  public Object inTransaction(InSession block) {
    try {
      boolean autoCommit = myConnection.getAutoCommit();
      if (autoCommit) myConnection.setAutoCommit(false);
      try {
        Object result = block.run(this);
        myConnection.commit();
        return result;
      }
      catch (Throwable e) {
        myConnection.rollback();
        throw e;
      }
      finally {
        if (autoCommit) myConnection.setAutoCommit(true);
      }
    }
    catch (RuntimeException | Error e) {
      throw e;
    }
    catch (SQLException e) {
      throw new DBException(e.getMessage(), e, null);
    }
    catch (Throwable e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public <S> DBQueryRunner<S> query(SqlQuery<S> query) {
    return new Runner<>(query, new ArrayList<>(query.getParams()));
  }

  private final class Runner<S> implements DBQueryRunner<S> {
    private final SqlQuery<S> myQuery;
    private final List<Object> myParams;

    Runner(SqlQuery<S> query, List<Object> params) {
      myQuery = query;
      myParams = params;
    }

    @Override
    public DBQueryRunner<S> withParams(Object... params) {
      List<Object> all = new ArrayList<>(myParams);
      all.addAll(Arrays.asList(params));
      return new Runner<>(myQuery, all);
    }

    @Override
    public S run() {
      ResultLayout<S> layout = myQuery.getLayout();
      return execute(0, rs -> rs == null ? layout.empty() : layout.read(rs));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R> void forEachByPack(int packLimit, Consumer<? super R> consumer) {
      if (!(myQuery.getLayout() instanceof Layouts.ListLayout)) {
        throw new IllegalArgumentException("Not a list query: " + myQuery);
      }
      Layouts.ListLayout<R> layout = (Layouts.ListLayout<R>)myQuery.getLayout();
      execute(packLimit, rs -> {
        while (rs != null && rs.next()) consumer.accept(layout.rowLayout.readRow(rs));
        return null;
      });
    }

    private <T> T execute(int fetchSize, ResultReader<T> reader) {
      String text = myQuery.getSourceText();
      if (text == null) throw new DBException("No query text named " + myQuery.getName(), null);
      try (PreparedStatement statement = myConnection.prepareStatement(text)) {
        if (fetchSize > 0) statement.setFetchSize(fetchSize);
        for (int i = 0; i < myParams.size(); i++) statement.setObject(i + 1, myParams.get(i));
        if (statement.execute()) {
          try (ResultSet rs = statement.getResultSet()) {
            return reader.read(rs);
          }
        }
        return reader.read(null);
      }
      catch (SQLException e) {
        throw new DBException(e.getMessage(), e, text);
      }
    }
  }

  private interface ResultReader<T> {
    T read(ResultSet rs) throws SQLException;
  }
}
