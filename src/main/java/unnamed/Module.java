/*
 * Contract for a named component that loads from a source, takes a cache, starts and reports
 * readiness.
 */
package unnamed;

import java.util.Hashtable;

public interface Module {
    boolean load(String src, AppContext context, GameView gameView, DataRecord cacheHeader, Hashtable arguments);

    void attach(DataRecord cache);

    void start();

    String getName();

    boolean isReady();
}
