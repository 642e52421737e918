package agent.mail.instantmessanger.mrim.activities.smileys;

/**
 * Smiley class used as hash key.
 * Implements hashCode and equals so that it can be compared with others.
 */
public class SmileyKey {
    /** Per-position weights used by hashCode. */
    private static int[] weights = new int[20];
    static {
        for (int i = 0; i < 20; i++) {
            // Subtraction binds tighter than XOR, so each weight is (20 - (i + 1)) ^ 31. For
            // example, i = 0 gives 19 ^ 31 = 12, and i = 19 gives 0 ^ 31 = 31.
            weights[i] = 20 - (i + 1) ^ 0x1f;
        }
    }

    /** Smiley text piece. */
    private char[] chars = new char[20];

    /**
     * Sets text for smiley.
     * @param text text representation of smiley
     * @param offset offset where smiley begins
     * @param length length of smiley text representation
     */
    public final void set(CharSequence text, int offset, int length) {
        char[] canonic = chars;
        // All 20 slots are always written. Slots past length are zeroed so no characters linger
        // from a previous set, and text longer than 20 is cut to its first 20 chars.
        for (int i = 0; i < 20; i++) {
            if (i < length) {
                canonic[i] = text.charAt(offset + i);
            } else {
                canonic[i] = (char)0;
            }
        }
    }

    /**
     * Sets text for smiley.
     * @param text text representation of smiley
     */
    public final void set(String text) {
        set(text, 0, text.length());
    }

    /**
     * Gets hash code.
     * @return hashcode function value - weighted sum of all smiley characters
     *
     */
    @Override
    public int hashCode() {
        int res = 0;
        char[] chars = this.chars;

        for (int i = 0; i < 20; i++) {
            // The sum may overflow and wrap, which is harmless for a hash. Changing a key after it
            // is put in a map breaks lookup, so stored keys must not be set again.
            res += chars[i] * weights[i];
        }
        return res;
    }

    /**
     * Comparing with this and another SmileyKey objects.
     * @param obj another SmileyKey object
     * @return true if they are equal
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SmileyKey) {
            char[] t = chars;
            char[] o = ((SmileyKey)obj).chars;

            // Keys are equal only when all 20 slots match, padding zeros included.
            for (int i = 20; --i >= 0;) {
              if (t[i] != o[i]) {
                  return false;
              }
            }
            return true;
        } else {
            return false;
        }
    }
}
