/*
 * Collects key/value usage pairs and posts them in batches as a single record. The first pair
 * added to an empty batch schedules a delayed flush, and later pairs join that batch. The flush
 * task holds the same lock and either posts the whole batch and clears it or reschedules itself.
 * Because the batch stays non-empty until a post succeeds, at most one flush is pending at any
 * time.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UsageReporter {
   private static final List PENDING = new ArrayList();
   private static ClientApplet appContext = null;
   private static long flushDelayMillis = TimeUnit.SECONDS.toMillis(20L);

   public static void setContext(ClientApplet ctx) {
      appContext = ctx;
   }

   /**
    * setContext must run first, since scheduling reads appContext's event queue.
    */
   public static void record(String key, String value) {
      synchronized(PENDING) {
         if (PENDING.isEmpty()) {
            appContext.eventQueue.addTask(new DelayedRunnable(flushDelayMillis, new UsageReporter.FlushTask()));
         }

         PENDING.add(new UsageReporter.PendingEntry(key, value));
      }
   }

   /**
    * Builds one outer record holding a list subrecord with one entry per pair, and returns the
    * post's result, or false for an empty list.
    */
   private static boolean send(List payload) {
      if (!payload.isEmpty()) {
         DataRecord record = appContext.session.createRecord(StringTable.getString(23624));
         DataRecord valueList = record.subtypeNamed(StringTable.getString(17558));
         record.putRecord(StringTable.getString(17558), valueList);
         Iterator entries = payload.iterator();

         while(entries.hasNext()) {
            UsageReporter.PendingEntry entry = (UsageReporter.PendingEntry)entries.next();
            DataRecord entryRecord = valueList.subtypeNamed(StringTable.getString(17569));
            entryRecord.putString(StringTable.getString(17586), entry.key);
            entryRecord.putString(StringTable.getString(1315), entry.value);
            valueList.addValue(StringTable.getString(17569), entryRecord);
         }

         return appContext.postRecord(record);
      } else {
         return false;
      }
   }

   private static class PendingEntry {
      public final String key;
      public final String value;

      public PendingEntry(String k, String v) {
         this.key = k;
         this.value = v;
      }
   }

   private static class FlushTask implements Runnable {
      public void run() {
         synchronized(UsageReporter.PENDING) {
            // When the client is offline or the post fails, the entries are kept and the flush
            // runs again after the same delay.
            if (UsageReporter.appContext == null || !UsageReporter.appContext.isOnline() || !UsageReporter.send(UsageReporter.PENDING)) {
               UsageReporter.appContext.eventQueue.addTask(new DelayedRunnable(UsageReporter.flushDelayMillis, new UsageReporter.FlushTask()));
            } else {
               UsageReporter.PENDING.clear();
            }

         }
      }
   }
}
