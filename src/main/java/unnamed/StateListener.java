/*
 * Callback interface for reset, close, refresh and per-record change notifications.
 */
package unnamed;

public interface StateListener {
  void onReset();

  void onClose();

  void onChange(DataRecord dataRecord);

  void onRefresh();
}
