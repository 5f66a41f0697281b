package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// This class provides the base implementation of the network request handling and persistent data storage
public class DataSyncBase extends ObjectCache
{
    public static RecordCache imageStore;
    /**
     * Used as the cache key under which deferred records are handed to processMessage in saveAll.
     */
    public static Integer KEY_RESULTS = new Integer(100);

    static
    {
      try
      {
        // The image store loads once per class load and also becomes the theme source for
        // TextUtil; any load failure is swallowed, so imageStore may still be set but empty, or
        // null if the constructor threw.
        imageStore = new RecordCache("image", true);
        imageStore.load();
        TextUtil.theme = imageStore;
      }
      catch (Exception e)
      {}

    }

    public DataSyncBase(NavScreen parent)
    {
        super(parent);
    }

    // Overridden by subclasses to report progress
    public void onStatus(int code)
    {}

    // Saves a collection of key-value pairs to the record store, optionally clearing it first
    private static void writeRecords(Hashtable vals, RecordCache store, boolean clear)
    {
      // Any failure while clearing, storing or saving is dropped silently, so a partial write can
      // be left in the store with no signal to the caller.
      try
      {
        if (clear)
        {
          store.clear();
        }

        Enumeration it = vals.keys();

        while (it.hasMoreElements())
        {
          // Keys must be Integer and values byte[]; any other type throws ClassCastException,
          // which the catch below swallows.
          Integer key = (Integer) it.nextElement();
          store.store(key, (byte[]) vals.get(key));
        }
        store.save();
      }
      catch (Exception e)
      {
        return;
      }
    }

    // Stores the data carried by the handler, then processes any deferred records
    public boolean saveAll(BaseHandler message)
    {
      // Each block runs only when its own fields are present, so one handler can carry any mix of
      // updates. Fields set to null after saving are released so the handler does not keep large
      // data alive.
      try
      {
        // Save the road colors
        if ((message.roadColorsKey != null) && (message.roadColors != null))
        {
          AppDataStore.applyRoadColors(message.roadColorsKey, message.roadColors);
          message.roadColors = null;
        }
        // Save the polygon colors
        if ((message.polygonColorsKey != null) && (message.polygonColors != null))
        {
          AppDataStore.applyPolygonColors(message.polygonColorsKey, message.polygonColors);
          message.polygonColors = null;
        }
        // Save the other colors
        if ((message.otherColorsKey != null) && (message.otherColors != null))
        {
          AppDataStore.applyOtherColors(message.otherColorsKey, message.otherColors);
          message.otherColors = null;
        }
        // Import settings
        if (message.importNode != null)
        {
          AppDataStore.importConfig(message.importNode);
          message.importNode = null;
        }
        // Save the city settings
        if ((message.name != null) && (message.tableIds != null) && (message.tableIds.length > 0) && (message.tableNames != null) &&
            (message.menuTable != null) && (message.settings != null))
        {
          // Needs all five settings fields at once, and an empty tableIds array counts as absent.
          AppDataStore.applyServerSettings(message);
        }
        // Save the city table (option 115), its version and the cities version
        if ((message.userId != null) && (message.rawData != null))
        {
          AppDataStore.saveCityVersion(message.userId);
          AppDataStore.saveCities(message.rawData);
          AppDataStore.saveCitiesVersion(message.version);
        }
        // Save the traffic rule settings
        if ((message.trafficRuleKey != null) && (message.trafficRuleNode != null))
        {
          AppDataStore.applyTrafficRule(message.trafficRuleKey, message.trafficRuleNode);
        }
        // Write the image records to the data store
        if ((message.resetRequested) && (message.pendingRecords != null) && (message.pendingRecords.size() > 0))
        {
          // This clear only runs when records are also pending, so a reset with nothing to write
          // keeps the old images. Without a reset the new records are added to the stored ones.
          imageStore.clear();
        }
        if ((message.pendingRecords != null) && (message.pendingRecords.size() > 0))
        {
          writeRecords(message.pendingRecords, imageStore, false);
          message.pendingRecords = null;
          // After writing, the full store contents are packed and saved as the inventory, so the
          // inventory always reflects the store rather than only this batch.
          String snapshot = DeviceInfo.packHashtable(imageStore.snapshot());
          AppDataStore.saveImageInventory(snapshot);
        }
        // Save the five rule items together
        if ((message.rulesCity != null) && (message.rulesMask != null) && (message.rulesOffset != null) && (message.rulesCombo != null) && (message.rulesMatrix != null))
        {
          Vector rules = new Vector();
          rules.addElement(message.rulesCity);
          rules.addElement(message.rulesMask);
          rules.addElement(message.rulesOffset);
          rules.addElement(message.rulesCombo);
          rules.addElement(message.rulesMatrix);
          AppDataStore.saveRules(rules);
        }
        // Save the category tree to the data store, along with optional supporting info
        if ((message.catTreeKey != null) && (message.catTree != null))
        {
          AppDataStore.saveCatTreeVersion(message.catTreeKey);
          AppDataStore.saveCatTree(message.catTree);
          // Save associated hotspot data if present
          if (message.hotspotText != null)
          {
            AppDataStore.saveText("hotspot", message.hotspotText);
          }
          // The category tree no longer needs to be stored in memory
          message.catTree = null;
        }
        // Save the menu data
        if ((message.menuKey != null) && (message.menuNode != null))
        {
          AppDataStore.saveMenuVersion(message.menuKey);
          AppDataStore.saveMenuData(message.menuNode);
        }
        // Save the recent stops to the data store
        if ((message.recentStops != null) && (message.recentStops.size() != 0))
        {
          // The old store is removed before the new vector is written, so the saved list replaces
          // the earlier one instead of being merged into it. An empty vector leaves the old list
          // untouched.
          AppDataStore.deleteStore("recentstops");
          AppDataStore.storeVectorChecked("recentstops", message.recentStops, true);
        }
        // Save the favorites to the data store
        if ((message.favorites != null) && (message.favorites.size() != 0))
        {
          AppDataStore.deleteStore("favorites");
          AppDataStore.storeVectorChecked("favorites", message.favorites, true);
        }
        // Save the audio record and its version
        if (message.audioRecord != null)
        {
          // Message 0 is treated as the audio version; with no messages, only the data is saved
          // and the stored version stays as it was.
          if (message.audioRecord.getMessageCount() > 0)
          {
            String val = message.audioRecord.getMessage(0);
            AppDataStore.saveAudioVersion(val);
          }
          //save the audio data
          AppDataStore.saveAudioRecord(message.audioRecord);
        }
        // Save the audio node and its version
        if (message.audioNode != null)
        {
          if (message.audioNode.getMessageCount() > 0)
          {
            String val = message.audioNode.getMessage(0);
            AppDataStore.saveAudioVersion(val);
          }
          //save the audio data
          AppDataStore.saveAudioNames(message.audioNode);
        }
        // Start a log session if one is given and none is active yet
        if ((message.sessionUrl != null) && (message.sessionUrl.length() > 0) && (LogSettings.getInstance().scheduled != true))
        {
          // Three calls are made on LogSettings, and startSession is static; the order is start
          // the session, then start the instance.
          LogSettings.getInstance();
          LogSettings.startSession(message.sessionUrl);
          LogSettings.getInstance().start();
        }
        // Save colors
        if ((message.colorKey != null) && (message.colorNode != null))
        {
          AppDataStore.applyPolygonColors(message.colorKey, message.colorNode);
        }
        //Saving login info
        if ((message.loginName != null) && (message.loginPassword != null))
        {
          AppDataStore.saveLoginInfo(DeviceInfo.cachedId, message.loginName, message.loginPassword, message.loginExtra);
        }
        //Applying update info
        if (message.updateNode != null)
        {
          AppDataStore.applyUpdate(message.updateNode);
        }

        if (message.serverResourceNode != null)
        {
          AppDataStore.saveServerResource(message.serverResourceNode);
          message.serverResourceNode = null;
        }

        if (message.serverParamNode != null)
        {
          AppDataStore.saveServerParam(message.serverParamNode);
          message.serverParamNode = null;
        }

      }
      catch (RuntimeException e)
      {
        // A RuntimeException is reported to the user as full storage, while any other exception is
        // shown as a network error. In both cases the remaining save steps are skipped, but the
        // deferred step below still runs.
        NavScreen.showMessage("存储空间已满,请清空重试");
      }
      catch (Exception e)
      {
        NavScreen.showMessage(getNetworkError());
      }
      // Stays true when there are no deferred records, so a handler without them always reports
      // success.
      boolean useDeferred = true;
      // Process any deferred records
      if ((message.deferredRecords != null) && (message.deferredRecords.size() > 0))
      {
        put(KEY_RESULTS, message.deferredRecords);
        useDeferred = NavScreen.processMessage(this);
      }
      // Notify the parent screen of a failure if necessary
      if (!useDeferred)
      {
        // -8 tells the parent screen that deferred processing failed.
        context.onKey(this, -8);
      }
      return useDeferred;
    }

    // Message shown when the server can't be reached
    public static String getNetworkError()
    {
        return "无法连接服务器,请稍后重试";
    }

    public void onResult(int ret)
    {
    }

    /**
     * 失败的处理。
     * @param msg 请求的msg。
     * @param code 错误代码。
     */
    public long onRequestFailed(TxNode msg, int code)
    {
        try
        {
            // The error dialog is shown before logging, and a failure in either one is ignored.
            // The code is logged under "EN00" together with the encoded request.
            NavScreen.showChoice(getNetworkError(), new int[]{12, 3}, new int[]{-106, -107}, true);

            // 记录错误日志
            LogSettings log = LogSettings.getInstance();
            log.addEntry("EN00", (new StringBuffer()).append("ErrorCode-").append(code).toString(), TxNode.encode(msg), true);
        }
        catch (Exception e)
        {
        }
        // The base class always returns 0; LoginTask returns -1.
        return 0l;
    }

    public void onRequest(TxNode msg)
    {
    }
}
