package agent.mail.util;

import android.content.Context;

public interface ProximityCallback {
  void onNear();

  void onFar();

  Context getContext();
}
