package agent.mail.mailbox.addressbook;

import android.text.TextUtils;

import java.util.Hashtable;

/**
 * Performs transliteration of letter combinations found in the transliteration table, keeping the capitalization
 * of the first letter.
 * 
 */
class Transliterator {
    final AddressFilter filter;

    /**
     * A map to convert lowercase letters to the uppercase ones
     */
    Hashtable capitalMap;
    /**
     * Main transliteration translitMap
     */
    private Hashtable translitMap;

    /**
     * Contains key part of (key, value) pairs in the translit strings
     */
    private String[] sourceKeys;

    /**
     * Contains value part of (key, value) pairs in the translit strings
     */
    private String[] targetValues;

    /**
     * The maximal possible length of a letter combination
     */
    private static final int MAX_LETTER_COMBINATION_LENGTH = 3;

    /**
     * Constructor
     * 
     * @param _filter
     */
    public Transliterator(AddressFilter _filter) {
        super();
        filter = _filter;

        String translitKeyString;
        String translitValueString;

        /* Match equivalent characters */
        translitKeyString = ""; //$NON-NLS-1$

        translitValueString = ""; //$NON-NLS-1$

        sourceKeys = TextUtils.split(translitKeyString, "");
        targetValues = TextUtils.split(translitValueString, "");

        // insert into the translitMap
        translitMap = new Hashtable();
        capitalMap = new Hashtable();
        int index = sourceKeys.length;
        while (--index >= 0) {
            translitMap.put(sourceKeys[index], targetValues[index]);
        }
        // map each lowercase letter to its uppercase form
        index = 0;
        int lowerCharactersCount = "\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044d\u044e\u044f".length(); //$NON-NLS-1$
        StringBuffer buff = new StringBuffer();
        while (index < lowerCharactersCount) {
            // get the letter
            buff.append("\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044d\u044e\u044f".charAt(index)); //$NON-NLS-1$
            String lowerCase = buff.toString();
            // clean
            buff.setLength(0);
            capitalMap.put(lowerCase, buff
                    .append("\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042d\u042e\u042F" //$NON-NLS-1$
                    .charAt(index)).toString()); // right upper-case string
            // clean
            buff.setLength(0);

            // update
            index++;
        }
    }

    /**
     * Get a string to translit
     * 
     * @param orig
     *            the original string
     * @return the transliterated string
     */
    public final String transliterate(String orig) {
        // create a destination string
        StringBuffer result = new StringBuffer();
        int length = orig.length();
        String p;
        boolean capital;

        for (int j = 0; j < length; j++) {
            p = null;

            for (int charLength = MAX_LETTER_COMBINATION_LENGTH; charLength >= 1; charLength--) {
                try {
                    String sub = orig.substring(j, j + charLength);

                    // if character is upper-case
                    capital = Character.isUpperCase(sub.charAt(0));

                    p = (String) translitMap.get(sub.toLowerCase());

                    // if there is at least something in the string
                    if (p != null) {
                        if (capital) {
                            // recheck the first letter
                            String temp = (String) capitalMap.get(p.substring(0, 1));
                            if (temp != null) {
                                // add the remains
                                if (p.length() != 1) {
                                    temp += p.substring(1);
                                }

                                p = temp;
                            }
                        }

                        // move forward if we really replaced something
                        j = j + charLength - 1;
                        result.append(p);
                        break;
                    }
                }
                catch (Throwable thr) {
                    // combination runs past the end: try a shorter one
                }
            }

            // if there was nothing to replace
            if (p == null) {
                result.append(orig.charAt(j));
            }
        }

        return result.toString();
    }
}
