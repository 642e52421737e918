package agent.mail.instantmessanger.search;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Tracks the chosen day. Choosing a day clears the zodiac, because birthday and zodiac are
 * alternatives.
 */
class DaySelectionListener implements AdapterView.OnItemSelectedListener {
    final MrimSearchContacts owner;
    final Spinner zodiacSpinner;

    DaySelectionListener(MrimSearchContacts contacts, Spinner spinner) {
        owner = contacts;
        zodiacSpinner = spinner;
    }

    // Called when a day is selected from the list
    public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
        // Check if the selected day differs from the previous selection
        if (i != owner.dayIndex) {
            owner.dayIndex = i;

            // If a specific day is selected and the flag is set, reset the zodiac selector
            if (owner.suppressSelection && (owner.dayIndex > 0)) {
                zodiacSpinner.setSelection(0, true);
            }
        }
    }

    // Called when nothing is selected from the day list
    public void onNothingSelected(AdapterView adapterview) {
        // No action needed when nothing is selected
    }
}
