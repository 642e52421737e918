package agent.mail.mailbox.addressbook;

/**
 * Callback interface to accept various events from custom {@link AddressbookBottomToolBar}
 * 
 * @see AddressbookBottomToolBar
 * @see AddressbookActivity
 * 
 */
public interface AddressbookToolBarListener {

    /**
     * Called when 'Search' button is pressed
     * 
     */
    public void onSearchClicked();

    /**
     * Called when 'Select' string is pressed
     * 
     */
    public void onSelectClicked();

    /**
     * Called when 'Refresh' button is pressed
     * 
     */
    public void onRefreshClicked();
}
