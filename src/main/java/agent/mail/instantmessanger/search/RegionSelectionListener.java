package agent.mail.instantmessanger.search;

import agent.mail.R;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Iterator;

class RegionSelectionListener implements AdapterView.OnItemSelectedListener {
    final MrimSearchContacts owner;

    RegionSelectionListener(MrimSearchContacts contacts) {
        owner = contacts;
    }

    // Method called when an item is selected from the list of regions
    public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
        ContactGroupList selectedRegion = (i != 0 ? (ContactGroupList)owner.selectedCountry.items.get(i - 1) : null);

        // Reload when forced or when the selected region differs from the current selection
        if (owner.forceReload || owner.selectedRegion != selectedRegion) {
            ArrayAdapter adapter = new ArrayAdapter(owner, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.add(owner.getString(R.string.search_any_1));

            // Update references to the selected region and city
            owner.selectedRegion = selectedRegion;
            owner.selectedCity = null;

            // If a region is selected, populate the city options
            if (selectedRegion != null) {
                for (Iterator iterator = selectedRegion.items.iterator(); iterator.hasNext();) {
                    KeyOnlyPair city = (KeyOnlyPair)iterator.next();
                    adapter.add(city.name);
                }
            }

            // Update the city list
            Spinner citySpinner = ((Spinner)owner.findViewById(R.id.city));
            citySpinner.setAdapter(adapter);

            // Restore the last selected city, if any
            citySpinner.setSelection(owner.cityIndex);
            owner.cityIndex = 0;
        }
    }

    // Method called when no region is selected
    public void onNothingSelected(AdapterView adapterview) {
        // No action needed
    }
}
