package agent.mail.instantmessanger.search;

import agent.mail.R;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Iterator;

/**
 * Country spinner handler. Changing the country rebuilds the region list, and that in turn
 * rebuilds the city list.
 */
class CountrySelectionListener implements AdapterView.OnItemSelectedListener {
    final MrimSearchContacts owner;

    CountrySelectionListener(MrimSearchContacts contacts) {
        owner = contacts;
    }

    // Called when an item in the country list is selected
    public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
        // Retrieve the country object based on the selected index
        ContactGroup selectedCountry = i != 0 ? (ContactGroup)owner.countries.get(i - 1) : null;

        // Reload when forced or when the selected country differs from the previous one
        if (owner.forceReload || (owner.selectedCountry != selectedCountry)) {
            // Initialize the adapter for regions
            ArrayAdapter adapter = new ArrayAdapter(owner, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.add(owner.getString(R.string.search_any_1));

            // Update references to the selected country, region, and city
            owner.selectedCountry = selectedCountry;
            // Region and city belonged to the old country, so they fall back to "any".
            owner.selectedRegion = null;
            owner.selectedCity = null;

            // If a country is selected, populate the available regions
            if (selectedCountry != null) {
                for (Iterator iterator = selectedCountry.items.iterator(); iterator.hasNext();) {
                    // Add each region to the adapter
                    ContactGroupList region = (ContactGroupList)iterator.next();
                    adapter.add(region.name);
                }
            }

            // Assign the updated adapter to the region spinner
            Spinner regionSpinner = ((Spinner)owner.findViewById(R.id.region));
            regionSpinner.setAdapter(adapter);

            // Set the default selection for regions
            regionSpinner.setSelection(owner.regionIndex);
            owner.regionIndex = 0;
        }
    }

    // Called when no item is selected
    public void onNothingSelected(AdapterView adapterview) {
        // No action needed when nothing is selected
    }
}
