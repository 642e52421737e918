/*
 * One placement inside a frame: which image to draw, by index, and its pixel offset within the
 * animation box.
 */
package agent.mail.instantmessanger.mrassmiles;

public class SmileElement {
	public int imageIndex;

	public int x;
	public int y;
}
