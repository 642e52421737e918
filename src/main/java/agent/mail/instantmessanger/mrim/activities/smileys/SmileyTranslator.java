/*
 * Converts smiley markup between two text forms using mapping tables from resources. mrimToIm
 * first turns numbered "<###20###img0N>" tags into entries of a legacy list, or drops them, then
 * replaces each <SMILE>…alt=':code:'</SMILE> block with its mapped text, or with the bare code if
 * it has no mapping. imToMrim goes the other way: the matcher finds smiley texts in the source,
 * and each mapped one is wrapped in <SMILE> tags. The matcher and the match object are shared
 * fields, so one instance must not run imToMrim concurrently.
 */
package agent.mail.instantmessanger.mrim.activities.smileys;

import agent.mail.AgentRuntime;
import agent.mail.R;

import java.util.HashMap;

/**
 * Smileys processing functions. Converting from internal mrim smileys to icq
 * and backward.
 */
public class SmileyTranslator {
    /** Length of <###20###img0 prefix. */
    private static final int IMG_PREFIX_LENGTH =
        "<###20###img0".length();

    /** Length of alt=': prefix. */
    private static final int ALT_PREFIX_LENGTH =
        "alt=':".length();

    /** Length of :'</SMILE> suffix. */
    private static final int ALT_SUFFIX_LENGTH =
        ":'</SMILE>".length();

    /** Mrim to icq conversions hash. */
    private HashMap mrimToIm = new HashMap();

    /** Icq to mrim conversions hash. */
    private HashMap imToMrim = new HashMap();

    /** In case smiley handling is present this scanner will parse string. */
    private final SmileyMatch match = new SmileyMatch();
    private SmileyMatcher matcher;
    /**
     * Indexed by the number after the img prefix. A number at or past this array's length makes
     * the tag be deleted instead.
     */
    private String[] oldSmileys;

    /**
     * Constructor.
     */
    public SmileyTranslator() {
        SmileyMatcher matcher = new SmileyMatcher(AgentRuntime.appContext);

        String[] icq = AgentRuntime.appContext.getResources().getStringArray(
        		R.array.im_to_mrim_smileys_mapping_im_id);
        String[] mrim = AgentRuntime.appContext.getResources().getStringArray(
        		R.array.im_to_mrim_smileys_mapping_mrim_id);
        HashMap imToMrim = this.imToMrim;

        // The two arrays are paired by index, so a shorter mrim array throws, and any extra mrim
        // entries are ignored.
        for (int i = 0; i < icq.length; i++) {
            imToMrim.put(icq[i], mrim[i]);
        }

        mrim = AgentRuntime.appContext.getResources().getStringArray(R.array.mrim_to_im_smileys_mapping_mrim_id);
        icq = AgentRuntime.appContext.getResources().getStringArray(R.array.mrim_to_im_smileys_mapping_im_id);

        HashMap mrimToIm = this.mrimToIm;

        for (int i = mrim.length; --i >= 0;) {
            mrimToIm.put(mrim[i], icq[i]);
        }

        oldSmileys = AgentRuntime.appContext.getResources().getStringArray(R.array.oldmrim_to_im_smileys_mapping_im_id);

        this.matcher = matcher;
    }

    /**
     * Transforms mrim text into icq.
     * @param source text to transform
     * @return converted text
     */
    public final String mrimToIm(String source) {
        StringBuilder builder = new StringBuilder(source);

        for (int i = 0;;) {
            int epos = builder.indexOf("<###20###img0", i);
            if (epos<0) break;
            i=epos+1;
            int end = builder.indexOf(">", epos);

            if (end > epos) {
                try {
                    // The number is the text between the prefix and '>', so "<###20###img07>"
                    // gives 7. Non-numeric text throws, which stops the remaining img tag
                    // conversions, although the SMILE pass below still runs.
                    int index = Integer.parseInt(builder.substring(epos
                            + IMG_PREFIX_LENGTH, end));
                    if (index < oldSmileys.length) {
                        builder.replace(epos, end + 1, oldSmileys[index]);
                    } else {
                        builder.delete(epos, end + 1);
                    }
                } catch (Exception e) {
                    break;
                }
            }
        }
        for (int i = 0;;) {
            int start = builder.indexOf("<SMILE>", i);
            if (start < 0) break;
            i=start+1;
            int valueStart = builder.indexOf("alt=':", start);
            // Both markers are searched from this <SMILE> position, and a block is replaced only
            // when the suffix comes after the alt prefix.
            if (valueStart > start) {
                int valueEnd = builder.indexOf(":'</SMILE>", start);
                if (valueEnd > valueStart) {
                    // For "<SMILE>x alt=':wink:'</SMILE>" this yields "wink", and the whole block
                    // is then replaced with its mapping or with "wink" itself.
                    String smile = builder.substring(valueStart + ALT_PREFIX_LENGTH,
                        valueEnd);
                    String replace = (String)mrimToIm.get(smile);
                    if (replace != null) {
                        builder.replace(start, valueEnd + ALT_SUFFIX_LENGTH, replace);
                    } else {
                        builder.replace(start, valueEnd + ALT_SUFFIX_LENGTH, smile);
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Transforms icq text into mrim.
     * @param source text to transform
     * @return converted text
     */
    public final String imToMrim(String source) {
        SmileyMatcher matcher = this.matcher;
        SmileyMatch smile = this.match;
        matcher.setText(source);

        HashMap imToMrim = this.imToMrim;
        StringBuilder builder = new StringBuilder(source);
        // delta is how far builder offsets have drifted from source offsets, because the matcher
        // reports positions in the unchanged source. For example, a 2-char match mapped to a
        // 3-char id grows the builder by 3 - 2 + 15 = 16.
        int delta = 0;
        CharSequence orig;

        while (matcher.findNext(smile)) {
            // End is inclusive, hence the +1.
            orig = source.substring(smile.start, smile.end + 1);
            String data = (String)imToMrim.get(orig);

            if (data != null) {
                builder.replace(delta + smile.start, delta + smile.end + 1,
                		"<SMILE>" + data + "</SMILE>");
                // 15 is the combined length of the <SMILE> and </SMILE> tags
                delta += data.length() - orig.length() + 15;
            }
        }
        return builder.toString();
    }
}
