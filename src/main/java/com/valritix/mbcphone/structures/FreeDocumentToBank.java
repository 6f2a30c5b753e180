/*
 * Models a message document the customer sends to the bank, serialized to XML by
 * appendCommonFields. Base fields are appended first, then ten named fields as string values, then
 * one "s" element per attachment. Each "s" element carries the file name in "i" and the unique
 * name in "j", plus Base64 content read from the attachment's FilePath when that read yields
 * non-empty text. The public constructor seeds eight of the fields with empty strings, and the
 * parcel constructor leaves all restoring to the base class.
 */
package com.valritix.mbcphone.structures;

import app.util.FileUtils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FreeDocumentToBank extends BaseDocument {

    /**
     * Used by Android to rebuild instances from a Parcel; all state comes back through the base
     * class.
     */
    public static final Parcelable.Creator<FreeDocumentToBank> CREATOR = new Parcelable.Creator<FreeDocumentToBank>() {
        public FreeDocumentToBank createFromParcel(Parcel parcel) {
            return new FreeDocumentToBank(parcel);
        }

        public FreeDocumentToBank[] newArray(int size) {
            return new FreeDocumentToBank[size];
        }
    };



    public FreeDocumentToBank() {
        bindType("FreeDocToBank");
        setFieldValue("Title", "");
        setFieldValue("Message", "");
        setFieldValue("NoteFromBank", "");
        setFieldValue("BranchName", "");
        setFieldValue("MessageType", "");
        setFieldValue("MessageTypeId", "");
        setFieldValue("ConversationID", "");
        setFieldValue("ReplyForMessageID", "");
    }

    private FreeDocumentToBank(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void appendCommonFields(Document xmlDoc, String fieldTag, Element rootNode) throws Exception {
        // Calling super first keeps the base fields ahead of this type's fields in the output.
        super.appendCommonFields(xmlDoc, fieldTag, rootNode);

        rootNode.appendChild(createField(xmlDoc, "Title", getMetaField("Title").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "Message", getMetaField("Message").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "NoteFromBank", getMetaField("NoteFromBank").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "CustomerBankRecordID", getMetaField("CustomerBankRecordID").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "BranchBankRecordID", getMetaField("BranchBankRecordID").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "BranchName", getMetaField("BranchName").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "MessageType", getMetaField("MessageType").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "MessageTypeId", getMetaField("MessageTypeId").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "ConversationID", getMetaField("ConversationID").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "ReplyForMessageID", getMetaField("ReplyForMessageID").getStringValue(""), fieldTag));

        ArrayList<BaseStructure> attachments = (ArrayList<BaseStructure>) getMetaField("Attachments").getValue();
        if (attachments != null && !attachments.isEmpty()) {
            for (int i = 0; i < attachments.size(); i++) {
                DocumentAttachment elagATAttachment = (DocumentAttachment) attachments.get(i);
                Element sNode = xmlDoc.createElement("s");
                // The Name value is passed as the fallback to the FileName lookup, so FileName
                // wins whenever that lookup returns it.
                String fileName = elagATAttachment.getMetaField("FileName").getStringValue(elagATAttachment.getMetaField("Name").getStringValue(""));
                String fileId = elagATAttachment.getMetaField("FileUniqueName").getStringValue("");
                sNode.setAttribute("i", fileName);
                sNode.setAttribute("j", fileId);

                // Content comes from FilePath, read through FileUtils, rather than from a URI
                // field.
                String base64Content = FileUtils.readFileAsBase64(elagATAttachment.getMetaField("FilePath").getStringValue(""));
                // A null or empty result leaves the node with no text, but the node is still
                // appended below, so the bank receives an entry for every attachment.
                if (base64Content != null && !base64Content.isEmpty()) {
                    sNode.setTextContent(base64Content);
                }

                rootNode.appendChild(sNode);
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the base state is parcelled, which matches the parcel constructor.
        super.writeToParcel(dest, flags);
    }

    @Override
    public String getTypeName() {
        return "FreeDocToBank";
    }
}
