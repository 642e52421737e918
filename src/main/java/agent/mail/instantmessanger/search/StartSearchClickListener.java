package agent.mail.instantmessanger.search;

import agent.mail.AgentRuntime;
import agent.mail.R;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Builds the search request from the form, optionally saves it on the account, and sends it.
 */
class StartSearchClickListener implements View.OnClickListener {
    final MrimSearchContacts owner;

    StartSearchClickListener(MrimSearchContacts contacts) {
        owner = contacts;
    }

    // Handler for the "Start Search" button click
    public void onClick(View view) {
        // Check if the current account is online before starting the search
        if (!MrimSearchContacts.account.isOnline()) {
            if (!MrimSearchContacts.account.isConnecting()) {
                // If the account is not connecting, ask the user whether to connect
                new AlertDialog.Builder(owner).setTitle(MrimSearchContacts.account.getLogin()).setMessage(R.string.contact_list_not_connected_question)
                    .setPositiveButton(R.string.yes, new SearchReconnectListener(this))
                    .setNegativeButton(R.string.no, null)
                    .show();
            }
            return;
        }

        // Create a new SavedNameSearch object to store search parameters
        owner.searchParams = new SavedNameSearch();
        owner.searchParams.nick = ((EditText)owner.findViewById(R.id.nickname)).getText().toString().trim();
        owner.searchParams.name = ((EditText)owner.findViewById(R.id.name)).getText().toString().trim();
        owner.searchParams.surname = ((EditText)owner.findViewById(R.id.surname)).getText().toString().trim();

        // Retrieve the selected gender from the spinner
        Spinner genderSpinner = (Spinner)owner.findViewById(R.id.sex);
        // Position 0 ("any") leaves gender at its initial value.
        switch (genderSpinner.getSelectedItemPosition()) {
            case 1:
                owner.searchParams.gender = "1";
                break;
            case 2:
                owner.searchParams.gender = "2";
                break;
        }

        // Determine the selected region based on city, region, or country
        owner.searchParams.region = owner.selectedCity != null ? owner.selectedCity.key : (owner.selectedRegion != null ? owner.selectedRegion.key :
            (owner.selectedCountry != null ? owner.selectedCountry.key : null));

        // Set birthday, month, and zodiac information if provided
        owner.searchParams.birthday = owner.dayIndex > 0 ? String.valueOf(owner.dayIndex) : null;
        owner.searchParams.birthMonth = owner.monthIndex > 0 ? String.valueOf(owner.monthIndex) : null;

        // Retrieve the age range from the input fields
        owner.searchParams.ageFrom = ((EditText)owner.findViewById(R.id.age1)).getText().toString().trim();
        owner.searchParams.ageTo = ((EditText)owner.findViewById(R.id.age2)).getText().toString().trim();
        owner.searchParams.zodiac = owner.zodiacIndex > 0 ? String.valueOf(owner.zodiacIndex) : null;

        // Determine if only online users should be included in the search
        owner.searchParams.online = ((CheckBox)owner.findViewById(R.id.online_only)).isChecked();

        // Display a "busy" message while the search request is being processed
        owner.busyHelper.show(R.string.search_wait);

        // If the user chooses to save search parameters, store them in the account's search info
        MrimSearchContacts.account.searchInfo = owner.saveParamsBox.isChecked() && !owner.searchParams.isDefault() ? owner.searchParams : null;

        // Send the search request to the IM service
        AgentRuntime.imService.search(MrimSearchContacts.account, owner.searchParams);
    }
}
