package agent.mail.instantmessanger.icq;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class SignatureXmlHandler
        extends DefaultHandler {
    final IcqStatusProvider owner;

    private SignatureXmlHandler(IcqStatusProvider owner) {
        super();
        this.owner = owner;
    }

    SignatureXmlHandler(IcqStatusProvider owner, byte b) {
        this(owner);
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        owner.pending.addElement(localName);
        if (localName.equals("signature")) owner.contactHelper = new ClientRule(); else if (owner.pending.contains("signature")) if (localName.equals("protocol")) owner.contactHelper.setType(Integer.parseInt(attributes.getValue("value"))); else if (localName.equals("fp1")) owner.contactHelper.setIndex(Integer.parseInt(attributes.getValue("value"))); else if (localName.equals("fp2")) owner.contactHelper.setIndex2(Integer.parseInt(attributes.getValue("value"))); else if (localName.equals("fp3")) owner.contactHelper.setIndex3(Integer.parseInt(attributes.getValue("value"))); else if (localName.equals("guid") && owner.pending.contains("guids_list")) owner.contactHelper.addExclude(agent.mail.util.MiscUtils.fromHex(attributes.getValue("value"))); else if (localName.equals("guid") && owner.pending.contains("no_guids_list")) owner.contactHelper.addInclude(agent.mail.util.MiscUtils.fromHex(attributes.getValue("value"))); else if (localName.equals("version_method")) owner.contactHelper.setAction(Integer.parseInt(attributes.getValue("value"))); else if (localName.equals("drawable_id_index")) owner.contactHelper.setClientIndex(Integer.parseInt(attributes.getValue("value"))); else if (localName.equals("version_data")) owner.contactHelper.setNibbles(Integer.parseInt(attributes.getValue("value"))); else if (localName.equals("description")) owner.contactHelper.setDescription(attributes.getValue("value")); else if (localName.equals("version_guid")) owner.contactHelper.setMatchBytes(agent.mail.util.MiscUtils.fromHex(attributes.getValue("value"))); else if (localName.equals("guidscount"))
            owner.contactHelper.setSize(Integer.parseInt(attributes.getValue("value")));
    }

    public void characters(char[] data, int offset, int length) {
    }

    public void endElement(String uri, String localName, String qName) {
        owner.pending.removeElement(localName);
        if (localName.equals("signature")) owner.statusHelper.addRule(owner.contactHelper);
    }
}
