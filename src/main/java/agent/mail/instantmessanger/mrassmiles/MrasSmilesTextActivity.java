/*
 * Shows a fixed long run of text in a TextView with the same raw smile animation laid over many
 * single characters, so the smile rendering can be checked by eye. Each position gets its own
 * SmileAnimation and SmileSpan built from that resource.
 */
package agent.mail.instantmessanger.mrassmiles;

import agent.mail.R;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import java.io.IOException;

public class MrasSmilesTextActivity extends Activity {
    private TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mras_smiles_test_activity);
        textView = (TextView) findViewById(R.id.textView);
        SpannableString ss;
        ss = new SpannableString("ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff");
        // Positions 5 through 39 get one-character spans, 35 in all. Each span owns a separate
        // animation instance, so each keeps its own frame and timing.
        for (int pos = 5; pos < 40; pos++) {
			try {
				SmileAnimation a = new SmileAnimation(getResources(),
						R.raw.mras_smile_test_01);
				ss.setSpan(new SmileSpan(a, textView), pos, pos + 1,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        textView.setText(ss);

    }
}
