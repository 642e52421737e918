/*
 * Downloads the settings XML over HTTP in the background, then on the main thread parses it with
 * SettingsXmlHandler and sets the owner's sync flag from isSnapLogins. The fetch wraps the HTTP
 * status and body in a DataBlock, or returns null when the request throws an IO error, in which
 * case nothing is parsed.
 */
package agent.mail.instantmessanger;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class SettingsFetchTask extends AsyncTask<Void, Void, DataBlock>
{
	final SettingsManager owner;

	private SettingsFetchTask(SettingsManager settingsmanager)
	{
		super();
		owner = settingsmanager;
	}

	// The byte argument is ignored.
	SettingsFetchTask(SettingsManager settingsmanager, byte b)
	{
		this(settingsmanager);
	}

	protected DataBlock doInBackground(Void avoid[])
	{
		return fetchSettings();
	}

	protected void onPostExecute(DataBlock registrationreply)
	{
		if (registrationreply != null)
		{
			int i = registrationreply.getLength();
			byte abyte0[] = registrationreply.getData();

			// Parsing runs only when getLength reports 200 and a body is present; a parse failure
			// is dropped and leaves the sync flag as it was.
			if (i == 200 && abyte0 != null)
			{
				try
				{
					SAXParserFactory saxfactory = SAXParserFactory.newInstance();
					SAXParser saxparser = saxfactory.newSAXParser();
					XMLReader xmlReader = saxparser.getXMLReader();
					// External general and parameter entities are switched off, so the parser does
					// not load entity content from outside the document.
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					SettingsXmlHandler xmlhandler = new SettingsXmlHandler(owner);
					xmlReader.setContentHandler(xmlhandler);
					InputSource inputsource = new InputSource(new ByteArrayInputStream(abyte0));
					xmlReader.parse(inputsource);
					boolean newSnapState = xmlhandler.isSnapLogins();
					xmlhandler.isSettingsFound();

					owner.setSyncEnabled(newSnapState);
				}
				catch (Exception e)
				{
				}

			}
		}
	}

	private DataBlock fetchSettings()
	{
		Log.i("IMSettingsManager", (new StringBuilder()).append("URL String").append("http://settings.example/settings/android/settings.xml").toString());

		DataBlock dataBlock = null;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet("http://settings.example/settings/android/settings.xml");
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			int responseLen = (int)httpResponse.getEntity().getContentLength();

			// With a known positive Content-Length, the body is read into an array of exactly that
			// size. The loop repeats because read may return fewer bytes than asked; an early end
			// of stream stops it and leaves the rest of the array zero.
			if (statusCode == 200 && responseLen > 0)
			{
				InputStream content = httpResponse.getEntity().getContent();
				byte[] data = new byte[responseLen];
				int bRead = 0;
				int b = 0;

				for (; bRead < responseLen; bRead += b)
				{
					b = content.read(data, bRead, responseLen - bRead);

					if (b == -1)
					{
						break;
					}
				}

				content.close();
				dataBlock = new DataBlock(owner, statusCode, data);
			}
			else if (statusCode == 200)
			{
				// Without a usable length, here -1 or 0, the body is read one byte at a time, each
				// byte is widened to a char, and the string is re-encoded with the default
				// charset.
				InputStream content = httpResponse.getEntity().getContent();
				StringBuffer buffer = new StringBuffer();

				while (true)
				{
					int b = content.read();
					if (b == -1)
						break;

					buffer.append((char)b);
				}

				content.close();
				dataBlock = new DataBlock(owner, statusCode, buffer.toString().getBytes());
			}
			else
			{
				// Non-200 responses keep the status but carry no body.
				dataBlock = new DataBlock(owner, statusCode, (byte[])null);
			}
		}
		catch (MalformedURLException malformedurlexception)
		{
		}
		catch (IOException ioexception)
		{
		}

		return dataBlock;
	}
}
