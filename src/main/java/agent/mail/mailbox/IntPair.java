package agent.mail.mailbox;

/** This class holds any int pair */
public class IntPair {
    /**
     * Public mutable fields with no equals or hashCode, so pairs compare by identity.
     */
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
