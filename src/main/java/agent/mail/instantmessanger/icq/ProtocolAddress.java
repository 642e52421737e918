/*
 * Holds a name and two version numbers and compares them with the name matched case-insensitively.
 * It converts to and from the text form name#major$minor; flagged takes no part in equality or the
 * text form.
 */
package agent.mail.instantmessanger.icq;

public class ProtocolAddress {
	@Override
	public boolean equals(Object obj) {
        boolean flag = false;
        if (obj instanceof ProtocolAddress) {
            ProtocolAddress other = (ProtocolAddress) obj;
            if (major == other.major && minor == other.minor && name.equalsIgnoreCase(other.name))
                flag = true;
        }
        return flag;
	}

    public ProtocolAddress(String s, int i, int j) {
        name = s;
        major = i;
        minor = j;
    }

	@Override
	public String toString() {
		String s = name + '#' + major + '$' + minor;
		return s;
	}

	// Parses the "name#major$minor" form written by toString()
	public static ProtocolAddress parse(String s) {
		ProtocolAddress r = null;
		// For "srv#1$2" the name is "srv", major 1 and minor 2; an empty name, nothing between the
		// separators, a '$' before the '#', or a non-numeric part gives null.
		int i = s.indexOf('#');
        if (i >= 1) {
            String s1 = s.substring(0, i);
            int j = s.indexOf('$');
            
            if (j > i + 1) {
                try {
					int k = Integer.valueOf(s.substring(i + 1, j));
					int l = Integer.valueOf(s.substring(j + 1, s.length()));
					r = new ProtocolAddress(s1, k, l);
                } catch (NumberFormatException numberformatexception) {
                }
            }
        }
        return r;
	}

	public String name;
	public int major;
	public int minor;
	public boolean flagged;
}
