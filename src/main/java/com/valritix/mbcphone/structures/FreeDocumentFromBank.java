/*
 * Models a message document that arrives from the bank and turns it into XML. Its fields are
 * seeded with defaults in the public constructor, or restored by the base class from a Parcel
 * through CREATOR. appendCommonFields writes the base fields first and then this type's eleven
 * named fields. After those it writes one "s" element per attachment: the unique file name goes in
 * "j", a display name in "i", and, when the file at the attachment's URI is readable, its bytes as
 * single-line Base64 text. isRead reports the WasRead flag, and the type name "FreeDocFromBank" is
 * used both when binding and in getTypeName.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Структура "Свободный документ из банка".
 */
public class FreeDocumentFromBank extends BaseDocument {

    /**
     * Android uses this creator to rebuild instances from a Parcel; it delegates to the private
     * parcel constructor, so the base class restores all state.
     */
    public static final Parcelable.Creator<FreeDocumentFromBank> CREATOR = new Parcelable.Creator<FreeDocumentFromBank>() {
        public FreeDocumentFromBank createFromParcel(Parcel parcel) {
            return new FreeDocumentFromBank(parcel);
        }

        public FreeDocumentFromBank[] newArray(int size) {
            return new FreeDocumentFromBank[size];
        }
    };

    /**
     * Seeds every named field: the text fields get empty strings, Favorite gets false, and the
     * three flags MustRead, WasRead and CanReply get 0.
     */
    public FreeDocumentFromBank() {
        bindType("FreeDocFromBank");
        setFieldValue("Title", "");
        setFieldValue("Message", "");
        setFieldValue("Favorite", Boolean.FALSE);
        setFieldValue("MessageType", "");
        setFieldValue("MustRead", Integer.valueOf(0));
        setFieldValue("WasRead", Integer.valueOf(0));
        setFieldValue("ConversationID", "");
        setFieldValue("MessageTypeId", "");
        setFieldValue("CanReply", Integer.valueOf(0));
        setFieldValue("BranchID", "");
        setFieldValue("BranchName", "");
    }

    private FreeDocumentFromBank(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void appendCommonFields(Document xmlDoc, String fieldTag, Element rootNode) throws Exception {
        // Base fields go first, so they come before this type's fields under rootNode.
        super.appendCommonFields(xmlDoc, fieldTag, rootNode);

        // Every field is written in its string form, with "" as the fallback value.
        rootNode.appendChild(createField(xmlDoc, "Title", getMetaField("Title").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "Message", getMetaField("Message").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "Favorite", getMetaField("Favorite").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "MessageType", getMetaField("MessageType").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "MustRead", getMetaField("MustRead").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "WasRead", getMetaField("WasRead").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "ConversationID", getMetaField("ConversationID").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "MessageTypeId", getMetaField("MessageTypeId").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "CanReply", getMetaField("CanReply").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "BranchID", getMetaField("BranchID").getStringValue(""), fieldTag));
        rootNode.appendChild(createField(xmlDoc, "BranchName", getMetaField("BranchName").getStringValue(""), fieldTag));

        // The entries are cast to DocumentAttachment one by one, so any other element type throws
        // ClassCastException partway through, after earlier nodes have been appended.
        ArrayList<BaseStructure> attachments = (ArrayList<BaseStructure>) getMetaField("Attachments").getValue();
        if (attachments != null) {
            for (int i = 0; i < attachments.size(); i++) {
                DocumentAttachment elagATAttachment = (DocumentAttachment) attachments.get(i);
                Element sNode = xmlDoc.createElement("s");
                sNode.setAttribute("j", elagATAttachment.getMetaField("FileUniqueName").getStringValue(""));
                String attachmentName = elagATAttachment.getMetaField("Name").getStringValue("");
                // An empty name is replaced by the localized default pattern, formatted with the
                // zero-based index; for example, the third unnamed attachment is formatted with 2.
                if ("".equals(attachmentName)) {
                    attachmentName = String.format(MBSClient.getInstance().getString(R.string.FreeDocAttachDefaultName), i);
                }
                sNode.setAttribute("i", attachmentName);

                File file = new File(elagATAttachment.getMetaField("URI").getStringValue(""));
                // If the file is missing or can't be read, the node is still appended at the else
                // branch, with its two attributes but no content.
                if (file.exists() && file.canRead()) {
                    InputStream fileInputStream = null;
                    ByteArrayOutputStream fileOutputStream = new ByteArrayOutputStream();
                    try {
                        fileInputStream = new FileInputStream(file);
                        // The file is copied into memory in 1024-byte chunks until read returns
                        // -1, so the whole file is held twice: once as the buffer and once as
                        // fileBytes.
                        byte[] bytesBuff = new byte[1024];
                        int readed = 0;
                        while ((readed = fileInputStream.read(bytesBuff)) != -1) {
                            fileOutputStream.write(bytesBuff, 0, readed);
                        }
                        byte[] fileBytes = fileOutputStream.toByteArray();
                        // NO_WRAP keeps the Base64 on one line, and Base64 output is ASCII, so
                        // decoding it as UTF-8 gives the exact text.
                        sNode.setTextContent(new String(Base64.encode(fileBytes, Base64.NO_WRAP), StandardCharsets.UTF_8));
                        // The node is appended only after the content has been encoded. If reading
                        // throws, the exception propagates to the caller.
                        rootNode.appendChild(sNode);
                    } finally {
                        // This runs on success and on failure, so both streams are released; a
                        // close error is swallowed so it can't replace an exception thrown while
                        // reading.
                        try {
                            if (fileInputStream != null) {
                                fileInputStream.close();
                            }
                            fileOutputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                } else {
                    rootNode.appendChild(sNode);
                }
            }
        }
    }

    /**
     * Only the value 1 counts as read; the default 0 and any other value return false.
     */
    public boolean isRead() {
        return getMetaField("WasRead").getIntValue(0) == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing is written beyond the base state, which matches the parcel constructor calling
        // only super(parcel).
        super.writeToParcel(dest, flags);
    }

    @Override
    public String getTypeName() {
        return "FreeDocFromBank";
    }
}
