package agent.mail.instantmessanger.icq;

import agent.mail.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

public class CapabilityMap {

    private TypedArray icons;
    private int[] drawableIndexes;
    private byte[][] capabilities;

    public CapabilityMap(Context context) {
        Resources resources = context.getResources();
        String[] arr = resources.getStringArray(R.array.icq_ext_status_caps);
        int size = arr.length;
        capabilities = new byte[size][];
        for (int i = 0; i < size; i++) {
            capabilities[i] = agent.mail.util.MiscUtils.fromHex(arr[i]);
        }
        drawableIndexes = context.getResources().getIntArray(R.array.icq_ext_status_cap_index_to_drawable_index);
        icons = context.getResources().obtainTypedArray(R.array.icq_ext_status_big_images);
    }

    public final int findIconId(byte[] guid) {
        int iconIdx = -1;
        int count = capabilities.length;
        for (int i = 0; i < count; i++) {
            if (agent.mail.util.MiscUtils.bytesEqual(capabilities[i], guid)) {
                iconIdx = i;
                break;
            }
        }

        int resId = -1;
        if (iconIdx >= 0) {
            iconIdx = drawableIndexes[iconIdx];
            if ((iconIdx >= 0) && (iconIdx < icons.length()))
                resId = icons.getResourceId(iconIdx, -1);
        }
        return resId;
    }
}
