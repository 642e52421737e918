package agent.mail.util;

import agent.mail.AgentRuntime;

import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public final class MessageIdCache {
  private HashMap midToTime;
  private TreeMap timeToMid;
  private int unsavedCount;

  public MessageIdCache() {
    midToTime = new HashMap();
    timeToMid = new TreeMap();
    unsavedCount = 0;
    load();
  }

  private void load() {
    File file = new File(AgentRuntime.appContext.getCacheDir(), "mids.cache");
    if (file.exists()) {
      midToTime.clear();
      timeToMid.clear();
      try {
        FileInputStream fis = new FileInputStream(file);
        DataInputStream dis = new DataInputStream(fis);
        long count = 0;
        while (dis.available() > 0) {
          put(dis.readUTF(), dis.readLong(), true);
          count ++;
          if (count == MAX_RECENTLY_VIEWED_DOMAIN_COUNT) {
            break;
          }
        }
        dis.close();
        fis.close();
        unsavedCount = 0;
      }
      catch (Exception ex) {
        midToTime.clear();
        timeToMid.clear();
      }
    }
  }

  private void put(String mid, long time, boolean loading) {
    if (!TextUtils.isEmpty(mid)) {
      midToTime.put(mid, time);
      while (timeToMid.containsKey(time)) {
        time ++;
      }
      timeToMid.put(time, mid);
      if (!loading) {
        unsavedCount ++;
        if (unsavedCount >= SAVE_FREQUENCY) {
          save();
        }
      }
    }
  }

  public synchronized boolean containsOrAdd(String mid, long time) {
    if (midToTime.containsKey(mid)) {
      return true;
    }
    while (midToTime.size() >= MAX_RECENTLY_VIEWED_DOMAIN_COUNT) {
      if (midToTime.size() == 0) {
        break;
      }
      long lastTime = (Long) timeToMid.firstKey();
      String lastMid = (String) timeToMid.get(lastTime);
      midToTime.remove(lastMid);
      timeToMid.remove(lastTime);
    }
    put(mid, time, false);
    return false;
  }

  public synchronized void addAll(List mids, List times) {
    if (mids.size() == times.size()) {
      int index = 0;
      for (Object mid: mids) {
        containsOrAdd((String) mid, (Long) times.get(index ++));
      }
    }
  }

  public synchronized void save() {
    File file = new File(AgentRuntime.appContext.getCacheDir(), "mids.cache");
    try {
      file.delete();
      boolean created = file.createNewFile();
      if (created) {
        FileOutputStream fos = new FileOutputStream(file);
        DataOutputStream dos = new DataOutputStream(fos);
        for (Object mid : midToTime.keySet()) {
          dos.writeUTF((String) mid);
          dos.writeLong((Long) midToTime.get((String) mid));
        }
        dos.close();
        fos.close();
        unsavedCount = 0;
      }
    }
    catch (Exception ex) { }
  }

  private static final int MAX_RECENTLY_VIEWED_DOMAIN_COUNT = 100;
  private static final int SAVE_FREQUENCY = 10;
}
