package agent.mail.instantmessanger.mrim.activities.smileys;

import agent.mail.R;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

/**
 * Class seeking for smileys in texts.
 */
public class SmileyMatcher {
    /** Hash map from smiley to index in pictures array. */
    private final HashMap smileyMap;

    /** Maximal length of keys in hash map. */
    private final int maxLength;

    /** Array of characters which can start smiley strings. */
    private final char[] firstChars;

    /** Temporary smiley to search in hash map. */
    private SmileyKey key = new SmileyKey();

    /** Text being searched for smileys. */
    private CharSequence text;

    /** Current search position. */
    private int position;
    
    private int[] icons;

    public SmileyMatcher(Context context) {
    	String smilies[]=context.getResources().getStringArray(R.array.smiles);
    	// icons is indexed by position in the smiles array, so it must have at least as many
    	// entries.
    	icons = context.getResources().getIntArray(R.array.animated_smile_index);
    	

        Vector firsts = new Vector();
        HashMap smileyMap = this.smileyMap = new HashMap();
        int maxLength = 0;

        // Iterating from the end means that, for duplicate texts, the lowest index is put last and
        // wins.
        for (int i = smilies.length; --i >= 0;) {
            String s = smilies[i];
            // Every smiley string must be non-empty, or charAt(0) throws.
            Character ch = new Character(s.charAt(0));
            if (!firsts.contains(ch)) {
                firsts.addElement(ch);
            }
            int len = s.length();

            if (len > maxLength) {
                maxLength = len;
            }
            SmileyKey smiley = new SmileyKey();
            smiley.set(s);
            smileyMap.put(smiley, new Integer(i));
        }
        this.maxLength = maxLength;

        char[] firstChars = this.firstChars = new char[firsts.size()];

        for (int i = firsts.size(); --i >= 0;) {
            firstChars[i] = ((Character)firsts.elementAt(i)).charValue();
        }
        // Sorted so that findNext can use binarySearch on it.
        Arrays.sort(firstChars);
    }

    /**
     * Sets text in which look for smileys and start looking from the very
     * beginning.
     *
     * @param text text to look in
     */
    public final void setText(CharSequence text) {
        // Must be called before findNext, which reads text without a null check.
        this.text = text;
        position = 0;
    }
    
    /**
     * Gets next smiley in text set in setText() call.
     *
     * @param smiley where to store found smiley
     * @return true if any found
     */
    public final boolean findNext(SmileyMatch smiley) {
        CharSequence text = this.text;
        int maxLength = this.maxLength;
        int textLength = text.length();
        char[] firstChars = this.firstChars;
        HashMap smileyMap = this.smileyMap;
        SmileyKey key = this.key;

        for (int position = this.position; position < textLength;) {
            if (Arrays.binarySearch(firstChars, text.charAt(position)) >= 0) {
                // Tries the longest candidate first, capped at the remaining text, so a longer
                // smiley beats its own prefix. With maxLength 4 and 2 chars left, it tries 2, then
                // 1.
                for (int i = position + maxLength <= textLength ? maxLength : textLength - position; i > 0; i--) {
                    key.set(text, position, i);
                    Integer it = (Integer)smileyMap.get(key);

                    if (it != null) {
                        smiley.index = icons[it.intValue()];
                        smiley.start = position;
                        smiley.end = position + i - 1;
                        // Scanning resumes after the match, so matches never overlap.
                        this.position = position + i;
                        return true;
                    }
                }
            }
            position++;
        }
        return false;
    }
}
