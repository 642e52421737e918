package agent.mail.instantmessanger;

/**
 * Pairs a byte array with a length that is kept separately from the array's size.
 */
class DataBlock {

    private int length;
    private byte[] data;
    final SettingsManager owner;

    public DataBlock(SettingsManager owner, int length, byte[] data) {
        this.owner = owner;
        this.length = length;
        this.data = data;
    }

    public final int getLength() {
        return length;
    }

    public final byte[] getData() {
        return data;
    }

}
