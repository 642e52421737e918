package agent.mail.mailbox;

/**
 * Callback for button-bar button clicks, given the index stored as the
 * button's tag.
 */
public interface BottomBarListener {
    /**
     * Called only when a listener has been set on the bar.
     */
    public abstract void onItemClick(int itemIndex);
}
