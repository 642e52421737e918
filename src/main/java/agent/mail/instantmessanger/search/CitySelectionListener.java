package agent.mail.instantmessanger.search;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps owner.selectedCity in step with the city spinner. StartSearchClickListener reads that
 * field.
 */
class CitySelectionListener implements AdapterView.OnItemSelectedListener {
    final MrimSearchContacts owner;

    CitySelectionListener(MrimSearchContacts contacts) {
        owner = contacts;
    }

    // Method called when an item is selected from the list of cities
    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // Get the selected city from the list based on the position
        KeyOnlyPair city = position != 0 ? (KeyOnlyPair)owner.selectedRegion.items.get(position - 1) : null;

        // If the selected city is different from the previous one, update the reference
        if (owner.selectedCity != city) {
            owner.selectedCity = city;
        }
    }

    // Method called when no item in the city list is selected
    public void onNothingSelected(AdapterView adapterview) {
        // No action needed if no city is selected
    }
}
