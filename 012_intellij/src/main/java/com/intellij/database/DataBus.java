package com.intellij.database;

import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Joins a data producer with the consumers and auditors of what it produces: the producer side publishes rows and
 * audit events to every listener; the consuming side sends requests and adds listeners, for all requests or, filtered,
 * for the requests of one owner.
 */
public final class DataBus {
  /**
   * Copy-on-write, so a listener may be added or removed by disposal while a multicast iterates.
   */
  private final List<Listener> myListeners = new CopyOnWriteArrayList<>();
  private DataProducer myProducer;

  /**
   * Both multicasters are built once and serve every producer call.
   */
  private final Producing myProducing = new Producing() {
    private final DataConsumer myConsumer = multicaster(DataConsumer.class);
    private final DataAuditor myAuditor = multicaster(DataAuditor.class);

    @NotNull
    @Override
    public DataConsumer getDataConsumer() {
      return myConsumer;
    }

    @NotNull
    @Override
    public DataAuditor getDataAuditor() {
      return myAuditor;
    }
  };

  @NotNull
  public Producing producing() {
    return myProducing;
  }

  @NotNull
  public Consuming consuming() {
    // An unfiltered view; every call gives a new view over the same listener list.
    return new ConsumingImpl(null);
  }

  public void setDataProducer(@NotNull DataProducer producer) {
    myProducer = producer;
  }

  public interface Producing {
    @NotNull
    DataConsumer getDataConsumer();

    @NotNull
    DataAuditor getDataAuditor();
  }

  public interface Consuming {
    @NotNull
    DataProducer getDataProducer();

    void addConsumer(@NotNull DataConsumer consumer);

    void addAuditor(@NotNull DataAuditor auditor);

    /**
     * The same bus, whose listeners added through the result hear only the requests of the owner.
     */
    @NotNull
    Consuming filterFor(@NotNull DataRequest.Owner owner);
  }

  private static final class Listener {
    final Object listener;
    final DataRequest.Owner owner;

    Listener(@NotNull Object listener, @Nullable DataRequest.Owner owner) {
      this.listener = listener;
      this.owner = owner;
    }
  }

  private final class ConsumingImpl implements Consuming {
    private final DataRequest.Owner myOwner;

    ConsumingImpl(@Nullable DataRequest.Owner owner) {
      myOwner = owner;
    }

    @NotNull
    @Override
    public DataProducer getDataProducer() {
      // Fails until setDataProducer has been called.
      if (myProducer == null) throw new IllegalStateException("No data producer");
      return myProducer;
    }

    @Override
    public void addConsumer(@NotNull DataConsumer consumer) {
      add(consumer);
    }

    @Override
    public void addAuditor(@NotNull DataAuditor auditor) {
      add(auditor);
    }

    private void add(@NotNull Object o) {
      Listener listener = new Listener(o, myOwner);
      myListeners.add(listener);
      // Owner-filtered listeners go when their owner is disposed; unfiltered ones stay as long as
      // the bus.
      if (myOwner != null) Disposer.register(myOwner, (Disposable)() -> myListeners.remove(listener));
    }

    @NotNull
    @Override
    public Consuming filterFor(@NotNull DataRequest.Owner owner) {
      return new ConsumingImpl(owner);
    }
  }

  @NotNull
  private <T> T multicaster(@NotNull Class<T> type) {
    Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
      // equals, hashCode and toString act on the bus itself, not on the listeners.
      if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
      // The request comes from the first argument, either a context's request or a request itself;
      // otherwise there is none.
      DataRequest request = args == null || args.length == 0 ? null
                            : args[0] instanceof DataRequest.Context ? ((DataRequest.Context)args[0]).request
                            : args[0] instanceof DataRequest ? (DataRequest)args[0] : null;
      for (Listener l : myListeners) {
        if (!type.isInstance(l.listener)) continue;
        // An owned listener hears only calls whose request has the same owner object; calls
        // without a request skip it.
        if (l.owner != null && (request == null || request.owner != l.owner)) continue;
        invoke(method, l.listener, args);
      }
      // Every call returns null, whatever the listeners returned.
      return null;
    });
    return type.cast(proxy);
  }

  private static void invoke(@NotNull Method method, @NotNull Object target, Object[] args) throws Throwable {
    try {
      method.invoke(target, args);
    }
    catch (InvocationTargetException e) {
      // The listener's own exception is rethrown, which stops delivery to the remaining listeners.
      throw e.getCause();
    }
  }
}
