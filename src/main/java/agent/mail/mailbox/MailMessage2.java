/*
 * Holds one mail message read from a server JSON object; the constructor builds it entirely, and
 * the getters then read it. Address, subject and reply-all fields are HTML-unescaped on load,
 * while the other strings are stored as received. The converted body loses its leading newlines
 * and spaces, and an AttachmentList is built only when an "Attachments" array is present. The date
 * is kept as the raw string the server sent.
 */
package agent.mail.mailbox;

import agent.mail.mailbox.attachment.AttachmentList;
import agent.mail.util.MiscUtils;
import agent.mail.util.Unescaper;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailMessage2 {

    private String id;
    private long folderId;
    private String nextId;
    private String prevId;
    private boolean unread;
    private boolean flagged;
    private boolean reply;
    private boolean forward;
    private String date;
    private String to;
    private String from;
    private String cc;
    private String toList;
    private String fromFull;
    private String subject;
    private String reSentTo;
    private String reSentFrom;
    private String reSentDate;
    private String reSendComment;
    private String replyTo;
    private String subjectRe;
    private String body;
    private String bodyConverted;
    private String style;
    private String attachmentHtml;
    private String attachAllPartsId;
    private String attachAllName;
    private String attachAllMsgId;
    
    /**
     * Public and read by hasMultipleRecipients; the constructor overwrites the empty defaults.
     */
    public String replyAllTo = "";
    public String replyAllCc = "";
    private int attachItems;
    
    private AttachmentList attachments;
    


    public MailMessage2(JSONObject jo) {

        replyAllTo = Unescaper.unescapeHtml(MiscUtils.getJsonString(jo, "ReplyAllTo"));
        replyAllCc = Unescaper.unescapeHtml(MiscUtils.getJsonString(jo, "ReplyAllCC"));
        id = MiscUtils.getJsonString(jo, "Id");
        folderId = MiscUtils.getJsonLong(jo, "FolderId");
        nextId = MiscUtils.getJsonString(jo, "NextId");
        prevId = MiscUtils.getJsonString(jo, "PrevId");
        // Each flag counts as set only when its JSON value is exactly 1.
        unread = MiscUtils.getJsonInt(jo, "Unread") == 1;
        flagged = MiscUtils.getJsonInt(jo, "Flagged") == 1;
        reply = MiscUtils.getJsonInt(jo, "Reply") == 1;
        forward = MiscUtils.getJsonInt(jo, "Forward") == 1;
        date = MiscUtils.getJsonString(jo, "Date");
        to = Unescaper.unescapeHtml(MiscUtils.getJsonString(jo, "To"));
        from = Unescaper.unescapeHtml(MiscUtils.getJsonString(jo, "From"));
        cc = Unescaper.unescapeHtml(MiscUtils.getJsonString(jo, "Cc"));
        toList = Unescaper.unescapeHtml(MiscUtils.getJsonString(jo, "ToList"));
        fromFull = Unescaper.unescapeHtml(MiscUtils.getJsonString(jo, "FromFull"));
        subject = Unescaper.unescapeHtml(MiscUtils.getJsonString(jo, "Subject"));
        reSentTo = MiscUtils.getJsonString(jo, "ReSentTo");
        reSentFrom = MiscUtils.getJsonString(jo, "ReSentFrom");
        reSentDate = MiscUtils.getJsonString(jo, "ReSentDate");
        reSendComment = MiscUtils.getJsonString(jo, "ReSendComment");
        replyTo = MiscUtils.getJsonString(jo, "ReplyTo");
        subjectRe = MiscUtils.getJsonString(jo, "SubjectRe");
        body = MiscUtils.getJsonString(jo, "let_body");
        bodyConverted = MiscUtils.getJsonString(jo, "let_body_converted");
        
        // strip leading newlines and spaces
        if (bodyConverted != null && bodyConverted.length() > 0 && (bodyConverted.charAt(0) == '\n' || bodyConverted.charAt(0) == ' ')) {
            int n = 0;
            int len = bodyConverted.length();
            while (n < len) {
                if (bodyConverted.charAt(n) == '\n' || bodyConverted.charAt(n) == ' ') {
                    n++;
                } else {
                    break;
                }
            }
            if (n < len) {
                bodyConverted = bodyConverted.substring(n);
            }
        }
        
        style = MiscUtils.getJsonString(jo, "style_for_message");
        attachmentHtml = MiscUtils.getJsonString(jo, "Attachment_html");
        String attachmentHost = MiscUtils.getJsonString(jo, "AttachmentHost");
        attachAllPartsId = MiscUtils.getJsonString(jo, "AttachAllfiles_PartsId");
        attachAllName = MiscUtils.getJsonString(jo, "AttachAllfiles_name");
        attachItems = MiscUtils.getJsonInt(jo, "Attachfiles_Items");

        // attachments stays null when the array is missing, so getAttachments can return null.
        JSONArray ja = MiscUtils.getJsonArray(jo, "Attachments");
        attachAllMsgId = MiscUtils.getJsonString(jo, "AttachAllfiles_MsgId");
        if (ja != null) {
            attachments = new AttachmentList(ja, attachmentHost);
        }

    }

    public final String getSubject() {
        return subject;
    }
    
    public final String getFromFull() {
        return fromFull;
    }
    
    
    public final String getFrom() {
        return from;
    }
    
    public final String getToList() {
        return toList;
    }
    
    public final String getCc() {
        return cc;
    }
    public final String getDate() {
        return date;
    }
    
    public final boolean isFlagged() {
        return flagged;
    }


    public final String getBody() {
        return body;
    }
    
    public final String getBodyConverted() {
        return bodyConverted;
    }    
    public final String getId() {
        return id;
    }
    
    public final long getFolderId() {
        return folderId;
    }
    public final int getAttachItemsCount() {
        return attachItems;
    }
    public final AttachmentList getAttachments() {
        return attachments;
    }
    
    /**
     * True when the reply-all To list contains a comma, as in "a@x, b@y", or when the Cc text is
     * non-empty.
     */
    public final boolean hasMultipleRecipients() {
        return replyAllTo.indexOf(',') > -1 || replyAllCc.length() > 0;
    }
}
