/*
 * Screen that shows a Jabber contact's details as name/value rows in a list. The contact and vCard
 * are read from static fields, so contact must be set before the activity is created, and instance
 * points at the live screen until onDestroy clears it. showVCard rebuilds the list from a
 * VCardPacket, or shows one status row while there is none. showVersionInfo appends client rows
 * afterwards without clearing the list.
 */
package agent.mail.instantmessanger.jabber;

import agent.mail.R;
import agent.mail.util.Base64Codec;
import agent.mail.util.Dialogs;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class JabberVCardActivity extends Activity {
    static JabberVCardActivity instance = null;
    static JabberContactEntry contact = null;
    static VCardPacket vcard = null;

    View rootView;
    ListView listView;
    VCardAdapter adapter;

    boolean clientsShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;

        LayoutInflater inflater = getLayoutInflater();
        rootView = inflater.inflate(R.layout.jabber_vcard, null);
        listView = (ListView) rootView.findViewById(R.id.list);
        adapter = new VCardAdapter(this, this);
        listView.setAdapter(adapter);

        // Runs after rootView and adapter exist, since showVCard writes into both.
        showVCard(vcard);

        setContentView(rootView);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    public final void showVersionInfo(VersionInfoPacket packet) {
        if ((packet.clientName != null) && (packet.clientVersion != null)) {
            // The heading row is added once per activity instance.
            if (!clientsShown) {
                addItem(R.string.jabber_vcard_clients, "");
                clientsShown = true;
            }
            String clientInfo = getString(
                    R.string.jabber_vcard_vers,
                    packet.clientName,
                    packet.clientVersion);
            if (packet.osName != null) {
                clientInfo += getString(R.string.jabber_vcard_vers_os, packet.osName);
            }

            // One row per reply, labelled with the sender address; for example, two clients
            // replying give two rows under one heading.
            addItem(packet.from, clientInfo);
            adapter.notifyDataSetChanged();
        }
    }

    public final void showVCard(VCardPacket packet) {
        ((TextView) rootView.findViewById(R.id.name))
                .setText(contact.getTitle() + "\n(" + contact.getId() + ")");
        // Clearing first makes a repeated call replace the rows rather than append to them.
        adapter.clear();

        // Starts from the contact's stored avatar. If decoding throws, that avatar stays; if
        // BitmapFactory returns null for bytes it cannot read, the image is hidden.
        Bitmap avatar = contact.getAvatar();
        if ((packet != null) && (packet.photo != null)) {
            try {
                byte[] imageData = Base64Codec.decode(packet.photo);
                avatar = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            } catch (Throwable e) {
                Dialogs.release();
            }
        }

        ImageView view = (ImageView) rootView.findViewById(R.id.img);
        if (avatar != null) {
            view.setVisibility(View.VISIBLE);
            view.setImageBitmap(avatar);
        } else {
            view.setVisibility(View.INVISIBLE);
        }

        String profileUrl = contact.getProfileUrl();
        if (profileUrl != null) {
            addItem(R.string.jabber_vcard_url, profileUrl);
        }

        // Without a vCard only a status row is shown: loading unless the account state is 1, and a
        // get-online-first notice when it is.
        if (packet == null) {
            if (((JabberAccount) contact.getAccount()).getState() != 1) {
                addItem(R.string.contact_info_loading, "");
            } else {
                addItem(R.string.contact_info_get_online_first, "");
            }
            return;
        }
        // Only a case-insensitive match of "Male" gives the male label; any other non-empty value
        // shows the female label.
        if ((packet.gender != null) && (packet.gender.length() > 0)) {
            addItem(R.string.mrim_contact_info_contact_sex_title,
                    getString((packet.gender.compareToIgnoreCase("Male") == 0) ?
                            R.string.mrim_contact_info_contact_sex_male :
                            R.string.mrim_contact_info_contact_sex_female));
        }

        // addItem drops null values, so a missing locality adds no row.
        addItem(R.string.mrim_contact_info_contact_location_title, packet.locality);

        if (profileUrl != null) {
            addItem(R.string.jabber_vcard_url, packet.url);
        }

        if (packet.birthday != null) {
            Date date = packet.birthday;
            GregorianCalendar now = new GregorianCalendar();
            Calendar bday = Calendar.getInstance();
            bday.setTime(date);
            int curYear = now.get(Calendar.YEAR);
            int curMonth = now.get(Calendar.MONTH);
            int curDay = now.get(Calendar.DAY_OF_MONTH);
            // now is reused by moving it to the birth date, so its fields can be compared with the
            // current ones saved above; both sides count months from 0.
            now.set(bday.get(Calendar.YEAR), bday.get(Calendar.MONTH), bday.get(Calendar.DAY_OF_MONTH));
            int age = curYear - now.get(Calendar.YEAR);
            // Subtract one when this year's birthday is still ahead: born in May and viewed in
            // March 34 calendar years later gives 33.
            if ((curMonth < now.get(Calendar.MONTH)) ||
                    ((curMonth == now.get(Calendar.MONTH)) &&
                            (curDay < now.get(Calendar.DAY_OF_MONTH)))) {
                age--;
            }
            // Both the age row and the birthday row are skipped when the age is 200 or more.
            if (age < 200) {
                addItem(R.string.mrim_contact_info_contact_age_title, "" + age);
                addItem(R.string.mrim_contact_info_contact_birthday_title,
                        SimpleDateFormat
                                .getDateInstance(SimpleDateFormat.MEDIUM)
                                .format(packet.birthday));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void addItem(String name, String value) {
        // A row with a null name or null value is skipped without notice.
        if ((value != null) && (name != null)) {
            adapter.add(new VCardItem(name, value));
        }
    }

    private void addItem(int str, String value) {
        addItem(getString(str), value);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }
}
