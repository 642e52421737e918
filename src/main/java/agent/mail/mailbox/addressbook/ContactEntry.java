package agent.mail.mailbox.addressbook;

/**
 * 
 * Represents a contact item.
 */
public class ContactEntry {
    public String name;
    public String address;
    public String label;
    private int contactId;
    private boolean selected;

    /**
     * Constructor of the contact item.
     * 
     * @param name
     *            A display name associated with the contact.
     * @param emailAddress
     *            An email address associated with the contact.
     * @param label
     *            A label of the contact.
     * @param contactId
     *            An identifier of the contact
     */
    public ContactEntry(String name, String emailAddress, String label, int contactId) {
        this.name = name;
        this.address = emailAddress;
        this.label = label;
        this.contactId = contactId;
    }

    /**
     * @return the contactId
     */
    public final int getContactId() {
        return contactId;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return selected;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ContactEntry && address.equals(((ContactEntry) o).address);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return address.hashCode();
    }
}
