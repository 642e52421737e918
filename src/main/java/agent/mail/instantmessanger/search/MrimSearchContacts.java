/*
 * Drives the contact search form for the static MrimAccount, which must be set before the activity
 * starts. onCreate fills the fields from the account's saved search, parses a country/region/city
 * tree from R.xml.regions and wires the spinner listeners. Those listeners share this class's
 * package-private selection fields and pending indexes. Selecting a country cascades into the
 * region and city lists, and each listener consumes one pending index. StartSearchClickListener
 * fills searchParams and starts the search; onServiceMessage then opens SearchResults or reports
 * failure.
 */
package agent.mail.instantmessanger.search;

import agent.mail.AgentRuntime;
import agent.mail.R;
import agent.mail.instantmessanger.IMServiceConnectedActivity;
import agent.mail.instantmessanger.mrim.MrimAccount;
import agent.mail.util.list.ProgressController;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Iterator;

public class MrimSearchContacts extends IMServiceConnectedActivity {
    // Current account and busy indicator
    public static MrimAccount account;
    /**
     * Created only in onServiceReady. onServiceMessage relies on it, and the start button shows it
     * while a search is pending.
     */
    ProgressController busyHelper;

    // Lists for countries, regions and cities
    ArrayList countries = new ArrayList();
    /**
     * Null stands for the "any" entry at spinner position 0; the same holds for region and city
     * below.
     */
    ContactGroup selectedCountry = null;
    ContactGroupList selectedRegion = null;
    KeyOnlyPair selectedCity = null;
    /**
     * ZodiacSelectionListener sets this true after it clears month and day. While it is true,
     * picking a day or month resets the zodiac spinner, so the two choices displace each other.
     */
    boolean suppressSelection = false;
    /**
     * While true, the country and region listeners rebuild their child lists even when the
     * selection did not change.
     */
    boolean forceReload = true;

    // Search parameter selections
    int dayIndex = -1,
        monthIndex = -1,
        zodiacIndex = -1;
    private int countryIndex = 0;
    /**
     * Pending positions for the region and city spinners, and the saved day. Each listener applies
     * its value once and then resets it to 0.
     */
    int regionIndex = 0,
        cityIndex = 0,
        savedDay = 0;
    private int savedMonth = 0,
        savedZodiac = 0;

    // The checkbox for saved parameters and the object for the search query
    CheckBox saveParamsBox;
    SavedNameSearch searchParams;

    // The activity entry point when the service is ready
    @Override
    protected final void onServiceReady() {
        busyHelper = new ProgressController(this);
    }

    // The handler for service messages
    @Override
    protected final void onServiceMessage(Message message) {
        // Replies are handled only while the busy indicator is up. Dismissing it first closes it
        // for every outcome, and any other message is ignored.
        if (busyHelper.isShowing()) {
            busyHelper.dismiss();

            switch (message.what) {
                // Results arrive as an ArrayList in obj. SearchResults reads its account from a
                // static field, so that field is set before the activity starts.
                case 19:
                    // Display the search results
                    SearchResults.account = account;

                    Intent intent = new Intent(this, SearchResults.class);
                    intent.putExtra("request", searchParams);
                    intent.putExtra("results", (ArrayList)message.obj);

                    // Uses request code 1; onActivityResult closes this form when the results
                    // screen returns RESULT_OK.
                    startActivityForResult(intent, 1);
                    break;

                case 190:
                    // An arg1 of 0 is shown as an empty result in a toast; any other value is
                    // shown as a failure dialog.
                    if (message.arg1 == 0) {
                        // No results - inform the user
                        Toast.makeText(this, R.string.search_nothing_found, Toast.LENGTH_LONG).show();
                    } else {
                        // Other errors should be reported
                        new AlertDialog.Builder(this).setMessage(R.string.search_failed).setTitle(R.string.app_name).show();
                    }
                    break;
            }
        }
    }

    // Called when the activity is created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_mrim);

        // Checkbox for saving search settings
        saveParamsBox = (CheckBox)findViewById(R.id.save_params);

        // Refers to the account's own searchInfo object when a non-default search is saved, else
        // null. Later steps restore values only when it is set, and edits made to it change the
        // stored search.
        SavedNameSearch normalize = null;

        // Pre-fill fields with saved parameters, if available
        if ((account.searchInfo != null) && !account.searchInfo.isDefault()) {
            saveParamsBox.setChecked(true);
            normalize = (SavedNameSearch)account.searchInfo;

            if (!TextUtils.isEmpty(normalize.nick)) {
                ((EditText)findViewById(R.id.nickname)).setText(normalize.nick);
            }

            if (!TextUtils.isEmpty(normalize.name)) {
                ((EditText)findViewById(R.id.name)).setText(normalize.name);
            }

            if (!TextUtils.isEmpty(normalize.surname)) {
                ((EditText)findViewById(R.id.surname)).setText(normalize.surname);
            }

            if (!TextUtils.isEmpty(normalize.gender)) {
                Spinner spinner = (Spinner)findViewById(R.id.sex);
                int index = 0;

                // Gender "1" and "2" map to spinner positions 1 and 2; any other value keeps
                // position 0.
                if (normalize.gender.equals("1")) {
                    index = 1;
                } else if (normalize.gender.equals("2")) {
                    index = 2;
                }

                spinner.setSelection(index);
            }

            if (!TextUtils.isEmpty(normalize.ageFrom)) {
                ((EditText)findViewById(R.id.age1)).setText(normalize.ageFrom);
            }

            if (!TextUtils.isEmpty(normalize.ageTo)) {
                ((EditText)findViewById(R.id.age2)).setText(normalize.ageTo);
            }

            ((CheckBox)findViewById(R.id.online_only)).setChecked(normalize.online);
        } else {
            countryIndex = 0;
            regionIndex = 0;
            cityIndex = 0;
        }

        // Prepare the country spinner
        ArrayAdapter spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Entry 0 is "any", so each country sits one position after its index in countries.
        spinnerAdapter.add(getString(R.string.search_any_2));

        // Build the region registry from an XML resource
        XmlResourceParser parser = getResources().getXml(R.xml.regions);
        // The country, region and city elements currently open; text and closing tags apply to the
        // innermost one that is not null.
        ContactGroup country = null;
        ContactGroupList region = null;
        KeyOnlyPair city = null;

        try {
            // Walks every parser event using getEventType and next. An exception stops the walk
            // but keeps whatever was already added.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (parser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        // Detect which region level is being processed
                        if (parser.getName().equals("a")) {
                            // Tag a opens a country, b opens a region inside it and c opens a city
                            // inside that region. Nesting out of order throws and ends parsing.
                            country = new ContactGroup(parser.getAttributeValue(null, "i"), parser.getAttributeValue(null, "n"));
                        } else if (parser.getName().equals("b")) {
                            if (country == null) {
                                throw new Exception();
                            }

                            region = new ContactGroupList(parser.getAttributeValue(null, "i"), parser.getAttributeValue(null, "n"));
                        } else if (parser.getName().equals("c")) {
                            if (region == null) {
                                throw new Exception();
                            }

                            // A city gets only its i attribute here. Its name must come from the
                            // text that follows, or its closing tag throws.
                            city = new KeyOnlyPair(parser.getAttributeValue(null, "i"));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Process the accumulated data based on the tag
                        if (parser.getName().equals("a")) {
                            if (country == null) {
                                throw new Exception();
                            }

                            // Restore the selected item
                            if ((normalize != null) && country.key.equals(normalize.region)) {
                                // The size is read before the add, so +1 gives the spinner
                                // position. A match on the third country closes when countries
                                // holds two entries, giving index 3. The region and city indexes
                                // reset because the country itself matched.
                                countryIndex = countries.size() + 1;
                                regionIndex = 0;
                                cityIndex = 0;
                            }

                            countries.add(country);
                            country = null;
                        } else if (parser.getName().equals("b")) {
                            if ((country == null) || (region == null)) {
                                throw new Exception();
                            }

                            // Restore the selected item
                            if ((normalize != null) && region.key.equals(normalize.region)) {
                                countryIndex = countries.size() + 1;
                                // The same rule applies one level down: a saved key equal to the
                                // second region of its country closes while items holds one entry,
                                // giving regionIndex 2.
                                regionIndex = country.items.size() + 1;
                                cityIndex = 0;
                            }

                            country.items.add(region);
                            region = null;
                        } else if (parser.getName().equals("c")) {
                            if ((region == null) || (city == null) || TextUtils.isEmpty(city.name)) {
                                throw new Exception();
                            }

                            // Restore the selected item
                            if ((normalize != null) && city.key.equals(normalize.region)) {
                                countryIndex = countries.size() + 1;
                                regionIndex = country.items.size() + 1;
                                // A city match sets all three positions. The enclosing region and
                                // country, which close later, keep these values unless their own
                                // keys also equal the saved region.
                                cityIndex = region.items.size() + 1;
                            }

                            region.items.add(city);
                            // Nulling the closed node sends any later text to the enclosing level.
                            city = null;
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Assign data to the current object
                        if (city != null) {
                            // Text goes to the innermost open node, so each node's name comes from
                            // the text directly inside its element.
                            city.name = parser.getText();
                        } else if (region != null) {
                            region.name = parser.getText();
                        } else if (country != null) {
                            country.name = parser.getText();
                        }
                        break;
                }

                parser.next();
            }
        } catch(Exception e) {
            // Handle exceptions
            e.printStackTrace();
        }

        // Load countries
        for (Iterator i = countries.iterator(); i.hasNext();) {
            country = (ContactGroup)i.next();
            spinnerAdapter.add(country.name);
        }

        Spinner countrySpinner = (Spinner)findViewById(R.id.country);
        countrySpinner.setAdapter(spinnerAdapter);
        // The country listener rebuilds the region list and applies regionIndex; the region
        // listener then rebuilds the city list and applies cityIndex.
        countrySpinner.setOnItemSelectedListener(new CountrySelectionListener(this));
        ((Spinner)findViewById(R.id.region)).setOnItemSelectedListener(new RegionSelectionListener(this));
        ((Spinner)findViewById(R.id.city)).setOnItemSelectedListener(new CitySelectionListener(this));

        // Retrieve spinners
        Spinner daySpinner = (Spinner)findViewById(R.id.bd_day);
        Spinner monthSpinner = (Spinner)findViewById(R.id.bd_month);
        Spinner zodiacSpinner = (Spinner)findViewById(R.id.zodiac);

        // Automatically adjust the day of the month to be valid for a given month
        daySpinner.setOnItemSelectedListener(new DaySelectionListener(this, zodiacSpinner));
        // The month listener rebuilds the day list for that month and applies savedDay, clamped to
        // the last day. The zodiac listener clears month and day when a sign is picked.
        monthSpinner.setOnItemSelectedListener(new MonthSelectionListener(this, daySpinner, zodiacSpinner));
        zodiacSpinner.setOnItemSelectedListener(new ZodiacSelectionListener(this, monthSpinner, daySpinner));

        // Pre-fill the birthday if values are available
        if (normalize != null) {
            // A parsed day or month blanks the stored zodiac, so the zodiac block below runs only
            // when neither birthday part parsed. A value that is not a number leaves its field at
            // 0.
            if (!TextUtils.isEmpty(normalize.birthday)) {
                try {
                    savedDay = Integer.valueOf(normalize.birthday).intValue();
                    normalize.zodiac = "";
                } catch(NumberFormatException e2) {}
            }

            if (!TextUtils.isEmpty(normalize.birthMonth)) {
                try {
                    savedMonth = Integer.valueOf(normalize.birthMonth).intValue();
                    normalize.zodiac = "";
                } catch(NumberFormatException e2) {}
            }

            if (!TextUtils.isEmpty(normalize.zodiac)) {
                try {
                    savedZodiac = Integer.valueOf(normalize.zodiac).intValue();
                    savedDay = 0;
                    savedMonth = 0;
                } catch(NumberFormatException e2) {}
            }
        }

        // Apply the zodiac sign or birthday configuration
        if (savedZodiac > 0) {
            // Selecting a sign makes the zodiac listener reset month and day. Otherwise the month
            // listener builds the day list and applies savedDay: savedMonth 2 gives 29 days, so a
            // saved day of 31 becomes 29.
            zodiacSpinner.setSelection(savedZodiac);
        } else {
            monthSpinner.setSelection(savedMonth);
        }

        // Apply the previously selected country
        countrySpinner.setSelection(countryIndex);

        // Configure the search initiation and cancel buttons
        findViewById(R.id.start).setOnClickListener(startClickListener);
        findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SearchResults sets RESULT_OK when it finishes the flow, so this form closes as well.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }

        // Runs for every result code, including a cancelled one.
        AgentRuntime.imService.refreshSessions();
    }

    // Search initiation handler
    private View.OnClickListener startClickListener = new StartSearchClickListener(this);
}
