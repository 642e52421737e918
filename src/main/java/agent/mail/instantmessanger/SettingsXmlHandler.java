/*
 * SAX handler that watches only for a settings element, recording that it was seen and whether its
 * snap_logins attribute equals exactly "1"; text and end tags are ignored.
 */
package agent.mail.instantmessanger;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class SettingsXmlHandler extends DefaultHandler {

    private boolean snapLogins;
    private boolean settingsFound;
    final SettingsManager settings;

    SettingsXmlHandler(SettingsManager settings) {
        this.settings = settings;
    }

    public final boolean isSnapLogins() {
        return snapLogins;
    }

    public final boolean isSettingsFound() {
        return settingsFound;
    }

    @Override
    public void characters(char[] as, int i, int j) {
    }

    @Override
    public void endElement(String uri, String localName, String name) {
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        // Matches on localName, which SAX parsers fill only when namespace processing is on; a
        // later settings element overwrites both results.
        if (localName.equals("settings")) {
            settingsFound = true;
            String snapLogins = attributes.getValue("snap_logins");
            this.snapLogins = (snapLogins != null) && snapLogins.equals("1");
        }
    }

}
