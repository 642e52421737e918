package agent.mail.instantmessanger.search;

import agent.mail.R;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * Rebuilds the day list to fit the chosen month and keeps the chosen day where the month allows
 * it.
 */
class MonthSelectionListener implements AdapterView.OnItemSelectedListener {
    final MrimSearchContacts owner;
    final Spinner daySpinner;
    final Spinner zodiacSpinner;

    MonthSelectionListener(MrimSearchContacts contacts, Spinner dayselector, Spinner zodiacselector) {
        owner = contacts;
        daySpinner = dayselector;
        zodiacSpinner = zodiacselector;
    }

    // Handle selection of a month from the spinner
    public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        // Only update the month index if it changed
        if (i != owner.monthIndex) {
            owner.monthIndex = i;

            ArrayAdapter adapter;
            int k;

            // Determine the number of days in the selected month
            switch (owner.monthIndex) {
                case 4:
                case 6:
                case 9:
                case 11:
                    k = 30;
                    break;

                case 2:
                    k = 29; // February
                    break;

                default:
                    k = 31; // Most months have 31 days
                    break;
            }

            // Set up the adapter for the day spinner
            adapter = new ArrayAdapter(owner, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.add(owner.getString(R.string.search_any_1));

            // Populate the day spinner with valid days for the selected month
            for (int i1 = 1; i1 <= k; i1++) {
                String day = String.format("%02d", new Object[] {i1});
                adapter.add(day);
            }

            // Determine which day to select based on saved data or current selection
            if (owner.savedDay > 0) {
                k = owner.savedDay;
            } else {
                k = daySpinner.getSelectedItemPosition();
            }

            // The day is clamped to the new list. For example, day 31 with month 4 becomes 30, the
            // last of 31 entries including "any".
            if (k > adapter.getCount() - 1) {
                k = adapter.getCount() - 1;
            }

            // Apply the new day selection
            owner.savedDay = 0;
            daySpinner.setAdapter(adapter);
            daySpinner.setSelection(k, true);

            // Clear any provided zodiac selection
            if (owner.suppressSelection) {
                zodiacSpinner.setSelection(0, true);
            }
        }
    }

    // Called when no item is selected
    public void onNothingSelected(AdapterView adapterview) {
        // No action needed when nothing is selected
    }
}
