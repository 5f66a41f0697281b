/*
 * Keeps one eagerly created holder whose listener field carries the network handler passed to
 * setListener.
 */
package unnamed;

/**
 * Holds the shared network handler.
 */
public final class ListenerHolder {
  private static ListenerHolder instance = new ListenerHolder();

  // 返回全局唯一的单例对象
  public static ListenerHolder getInstance() {
    return instance;
  }

  public NetworkHandler listener;

  public static synchronized void setListener(NetworkHandler listener) {
    instance.listener = listener;
  }
}
