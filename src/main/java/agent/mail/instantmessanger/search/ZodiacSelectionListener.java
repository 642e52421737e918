package agent.mail.instantmessanger.search;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Choosing a zodiac resets month and day to "any", since birthday and zodiac exclude each other.
 */
class ZodiacSelectionListener implements AdapterView.OnItemSelectedListener {
    final MrimSearchContacts owner;
    final Spinner monthSpinner;
    final Spinner daySpinner;

    ZodiacSelectionListener(MrimSearchContacts contacts, Spinner monthselect, Spinner dayselect) {
        owner = contacts;
        monthSpinner = monthselect;
        daySpinner = dayselect;
    }

    // Called when a zodiac sign is selected from the list
    public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        // Check if the zodiac selection has changed
        if (i != owner.zodiacIndex) {
            owner.zodiacIndex = i;

            // If a specific zodiac sign is selected (not default), reset month and day selections
            if (owner.zodiacIndex != 0) {
                // Month and day listeners clear the zodiac only while suppressSelection is true,
                // so it is false around these resets.
                owner.suppressSelection = false; // Keep the zodiac selection while resetting
                monthSpinner.setSelection(0, true); // Reset month selection
                daySpinner.setSelection(0, true); // Reset day selection
                owner.suppressSelection = true;
            }
        }
    }

    // Called when nothing is selected from the zodiac list
    public void onNothingSelected(AdapterView adapterview) {
        // No action needed when nothing is selected
    }
}
