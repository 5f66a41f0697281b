package unnamed;

import java.util.Vector;

/**
 * Keeps the last five fixes in a ring buffer and shifts them by an offset shared by all instances,
 * fetched from the server.
 */
public abstract class OffsetItemSource implements StreamVisitor {
   public FixRecord[] items = new FixRecord[5];
   public int headIndex;
   public int selectedIndex = -1;
   private Object lock = new Object();
   private long lastFetchTime;
   public static int offsetX;
   public static int offsetY;
   private static long cacheTimeoutMs = 600000L;

   /**
    * Walks newest to oldest: from headIndex-1 down to 0, then wraps from the array end down to
    * headIndex, skipping empty slots. With headIndex 2 the order is 1,0,4,3,2.
    */
   public Vector getRecent(int count) {
      Vector result = new Vector();
      synchronized(this.items) {
         for(int index = this.headIndex - 1; index >= 0; --index) {
            if(result.size() >= count) {
               return result;
            }

            if(this.items[index] != null) {
               result.addElement(this.items[index]);
            }
         }

         for(int index = this.items.length - 1; index >= this.headIndex; --index) {
            if(result.size() >= count) {
               return result;
            }

            if(this.items[index] != null) {
               result.addElement(this.items[index]);
            }
         }
      }

      return result;
   }

   public void onOffsetChanged(int x, int y) {
   }

   public void onIndexChanged(int index) {
   }

   /**
    * On the first call with a fresh valid fix it blocks up to 30 s for the server offset; an empty
    * Vector means there is no fix or no offset.
    */
   public final Vector loadItems(int count) {
      Vector latest;
      if((latest = this.getRecent(1)).size() <= 0) {
         return latest;
      } else {
         FixRecord first = (FixRecord)latest.firstElement();
         if(offsetX == 0 && offsetY == 0 && first.valid && !first.copied) {
            this.fetchRemote(first.lat, first.lon, first.fixTime, true);
            // wait for the server's offset, falling back to a fixed one
            synchronized(this.lock) {
               try {
                  this.lock.wait(30000L);
                  // A reply of (0,0) or a timeout leaves the offset unset, so the fixed fallback
                  // is applied.
                  if(offsetX == 0 && offsetY == 0) {
                     offsetX = -194;
                     offsetY = 455;
                  }
               } catch (Exception e) {
               }
            }

            if(offsetX == 0 && offsetY == 0) {
               return new Vector();
            }
         }

         Vector recent;
         if((recent = this.getRecent(count)).size() <= 0) {
            return recent;
         } else {
            Vector shifted = new Vector(recent.size());

            for(int index = 0; index < recent.size(); ++index) {
               FixRecord record;
               // Records already marked copied are passed through unshifted; the rest are shifted
               // as copies, so stored records never change.
               if(!(record = (FixRecord)recent.elementAt(index)).copied) {
                  FixRecord copy;
                  (copy = new FixRecord(record)).lat += offsetX;
                  copy.lon += offsetY;
                  record = copy;
               }

               shifted.addElement(record);
            }

            return shifted;
         }
      }
   }

   public final void setOffset(int x, int y) {
      this.lastFetchTime = System.currentTimeMillis();
      offsetX = x;
      offsetY = y;
   }

   /**
    * A request is sent when the cache is older than ten minutes, when forced, or when elapsed is
    * 0, which covers lastFetchTime of -1.
    */
   public final void fetchRemote(int lat, int lon, long fixTime, boolean force) {
      long elapsed = 0L;
      if(this.lastFetchTime != -1L) {
         elapsed = System.currentTimeMillis() - this.lastFetchTime;
      }

      if(elapsed >= cacheTimeoutMs || force || elapsed == 0L) {
         this.lastFetchTime = System.currentTimeMillis();
         TxNode request;
         (request = new TxNode()).addValue(lat);
         request.addValue(lon);
         request.addValue(fixTime);
         RequestManager.send(request, this, RequestManager.gpsEncryptUrl, 9999999);
      }
   }

   public final void visitPair(TxNode response, TxNode request, int status) throws Exception {
      // A (0,0) reply is ignored, but the waiter is still notified on every response, including
      // failures.
      if(status == 0 && response != null && response.getValueCount() >= 2) {
         int x = (int)response.getValue(0);
         int y = (int)response.getValue(1);
         if(x != 0 || y != 0) {
            offsetX = x;
            offsetY = y;
         }
      }

      synchronized(this.lock) {
         this.lock.notify();
      }
   }

   public final void visitPairFlagged(TxNode response, TxNode request, int status, boolean last) throws Exception {
   }

   public final void onProgress(int stage, int percent) throws Exception {
   }
}
