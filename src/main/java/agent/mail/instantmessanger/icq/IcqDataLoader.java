/*
 * Loads the status and client lookup tables into an IcqStatusProvider off the main thread, then
 * has the service flush its contact list. doInBackground writes each table straight into the
 * provider's package-private fields, then parses the raw icqdata XML with a SignatureXmlHandler
 * bound to the same provider. onPostExecute runs afterwards on the UI thread. The provider's
 * getters read these fields, so they depend on this task having run first.
 */
package agent.mail.instantmessanger.icq;

import android.content.Context;
import android.content.res.Resources;

import android.os.AsyncTask;

import agent.mail.instantmessanger.icq.status.StatusTextList;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

class IcqDataLoader
  extends AsyncTask
{
  final IcqStatusProvider owner;
  
  IcqDataLoader(IcqStatusProvider icqStatusProvider)
  {
    super();
    owner = icqStatusProvider;
  }
  
  protected Object doInBackground(Object[] params)
  {
    // Both TypedArrays are stored in the provider and stay open, because getClientImageId and
    // getExtStatusByImage read them later.
    owner.statusBigImages = owner.service.getResources().obtainTypedArray(agent.mail.R.array.icq_ext_status_big_images);
    owner.clientImages = owner.service.getResources().obtainTypedArray(agent.mail.R.array.icq_clients_images);
    owner.statusImageIndexToCapIndex = owner.service.getResources().getIntArray(agent.mail.R.array.icq_ext_status_image_index_to_cap_index);
    owner.statusCaps = owner.service.getResources().getStringArray(agent.mail.R.array.icq_ext_status_caps);
    owner.capsManager = StatusTextList.loadDefault(owner.service);
    owner.statusHelper = new ClientDetector();
    // Maps a status code to its avatar drawable for IcqStatusProvider.getStatusIconId. Codes 7 and
    // 8 share the connecting icon. A code with no entry, such as 14, makes that method fall back
    // to the online avatar.
    owner.statusIconIds = new HashMap();
    owner.statusIconIds.put(Integer.valueOf(1), Integer.valueOf(agent.mail.R.drawable.icq_status_offline_ava));
    owner.statusIconIds.put(Integer.valueOf(2), Integer.valueOf(agent.mail.R.drawable.icq_status_online_ava));
    owner.statusIconIds.put(Integer.valueOf(4), Integer.valueOf(agent.mail.R.drawable.icq_status_invisible_ava));
    owner.statusIconIds.put(Integer.valueOf(3), Integer.valueOf(agent.mail.R.drawable.icq_status_away_ava));
    owner.statusIconIds.put(Integer.valueOf(6), Integer.valueOf(agent.mail.R.drawable.icq_status_dnd_ava));
    owner.statusIconIds.put(Integer.valueOf(5), Integer.valueOf(agent.mail.R.drawable.icq_status_chat_ava));
    owner.statusIconIds.put(Integer.valueOf(9), Integer.valueOf(agent.mail.R.drawable.icq_status_na_ava));
    owner.statusIconIds.put(Integer.valueOf(10), Integer.valueOf(agent.mail.R.drawable.icq_status_busy_ava));
    owner.statusIconIds.put(Integer.valueOf(11), Integer.valueOf(agent.mail.R.drawable.icq_status_evil_ava));
    owner.statusIconIds.put(Integer.valueOf(12), Integer.valueOf(agent.mail.R.drawable.icq_status_depression_ava));
    owner.statusIconIds.put(Integer.valueOf(13), Integer.valueOf(agent.mail.R.drawable.icq_status_home_ava));
    owner.statusIconIds.put(Integer.valueOf(15), Integer.valueOf(agent.mail.R.drawable.icq_status_hungry_ava));
    owner.statusIconIds.put(Integer.valueOf(7), Integer.valueOf(agent.mail.R.drawable.icq_status_connecting));
    owner.statusIconIds.put(Integer.valueOf(8), Integer.valueOf(agent.mail.R.drawable.icq_status_connecting));
    // Any failure while creating the parser or opening or parsing the resource is swallowed. The
    // tables filled above stay in place, and onPostExecute still runs.
    try
    {
      Context context = owner.service;
      SAXParserFactory factory = SAXParserFactory.newInstance();
      SAXParser parser = factory.newSAXParser();
      XMLReader reader = parser.getXMLReader();
      SignatureXmlHandler handler = new SignatureXmlHandler(owner, (byte) 0);
      reader.setContentHandler(handler);
      InputSource source = new InputSource(context.getResources().openRawResource(agent.mail.R.raw.icqdata));
      reader.parse(source);
    }
    catch (Resources.NotFoundException e) {}catch (SAXException e) {}catch (ParserConfigurationException e) {}catch (IOException e) {}
    return null;
  }
  
  protected void onPostExecute(Object object)
  {
    // Runs on the UI thread after doInBackground returns, so the contact list is flushed only once
    // the provider's tables are set.
    this.owner.service.flushContactList();
  }
}
