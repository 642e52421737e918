package agent.mail.util;

public class Dimension {
  protected int width;
  protected int height;

  public Dimension(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public final int getWidth() {
    return this.width;
  }

  public final int getHeight() {
    return this.height;
  }

  // MANIPULATORS

  public final void setHeight(final int height) {
    this.height = height;
  }
}
