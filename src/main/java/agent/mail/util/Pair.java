package agent.mail.util;

import java.io.Serializable;

public class Pair implements Serializable {
  public Object first;
  public Object second;

  // CREATORS

  public Pair(final Object first) {
    this.set(first, null);
  }

  // MANIPULATORS

  public final void set(final Object first, final Object second) {
    this.first = first;
    this.second = second;
  }
}
