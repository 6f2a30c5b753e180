/*
 * Holds one bank message in a conversation as eleven strings. It is filled in one of three ways:
 * with empty values, from a FreeDocumentFromBank's meta fields, or from a Parcel. The values go
 * out through writeToParcel, through toDictionaryValues as ContentValues columns, and through
 * buildFieldMap, which matches them against DictionaryField names. setStringValue takes values
 * back in under the same names that buildFieldMap produces. writeToParcel and the private Parcel
 * constructor must handle the fields in one shared order, after the base class's own state.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Every field is a String, including canReply and date, so flags and dates are kept as unparsed
 * text.
 */
public class Conversation extends BaseDictionaryData {
	
	/**
	 * ID диалога
	 */
	private String conversationId;
	
	/**
	 * Тип диалога
	 */
	private String conversationType;
	
	/**
	 * Тип сообщения
	 */
	private String messageType;
	
	/**
	 * Идентификатор клиента
	 */
	private String customerId;
	
	/**
	 * Заголовок сообщения 
	 */
	private String title;
	
	/**
	 * Сообщение 
	 */
	private String text;
	
	/**
	 * Статус сообщения
	 */
	private String status;
	
	/**
	 * Признак возможности ответа на сообщение 
	 */
	private String canReply;
	
	/**
	 * Идентификатор подразделения банка
	 */
	private String branchBankRecordId;
	
	/**
	 * Дата сообщения
	 */
	private String date;
	
	/**
	 * Вложение 
	 */
	private String attachments;
	
	// описываем Creator c implemented CreateFromParcel и newArray.
    public static final Parcelable.Creator<Conversation> CREATOR = new Parcelable.Creator<Conversation>() {

    	@Override
    	public Conversation createFromParcel(Parcel source) {
    		// Passes the Parcel to the private constructor, which reads the base state first and
    		// then the eleven strings in the order writeToParcel wrote them.
    		return new Conversation(source);
    	}

    	@Override
    	public Conversation[] newArray(int size) {
    		return new Conversation[size];
    	}
    };

    // реализуем метод writeToParcel. Записываем в Parcel-объект значения переменных класса, которые были получены по результатам работы самого класса
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// The base class writes first because the Parcel constructor calls super(in) before it
    	// reads any field here; swapping the two would misalign every later read.
    	super.writeToParcel(dest, flags);
        // This order is a contract with the Parcel constructor: customerId, title, attachments,
        // messageType, text, date, status, canReply, conversationType, branchBankRecordId,
        // conversationId. A new field must go at the same position in both places.
        dest.writeString(customerId);
        dest.writeString(title);
        dest.writeString(attachments);
        dest.writeString(messageType);
        dest.writeString(text);
        dest.writeString(date);
        dest.writeString(status);
        dest.writeString(canReply);
        dest.writeString(conversationType);
        dest.writeString(branchBankRecordId);
        dest.writeString(conversationId);
    }
	
    /**
     * Every field starts as "", so toDictionaryValues and buildFieldMap see empty text rather than
     * null unless a setter later passes null.
     */
    public Conversation() {
		bindType("Conversation");
		
		customerId = "";
	    title="";
	    attachments="";
	    conversationType="";
	    messageType="";
	    text="";
	    date="";
	    status="";
	    canReply="";
	    branchBankRecordId="";
	    conversationId="";
	}
	
	/**
	 * Конструктор из документа, полученного из банка
	 */
	public Conversation(FreeDocumentFromBank freeDocumentToBankExtended) {
		bindType("Conversation");
		
		// customerId comes from the document's customer record ID, and conversationType below
		// comes from its type name; neither is read from a meta field.
		customerId = freeDocumentToBankExtended.getCustomerBankRecordID();
		
		// Each meta field is read with an empty-string default, so title and the other meta-based
		// fields fall back to "" rather than null.
		title = freeDocumentToBankExtended.getMetaField("Title").getStringValue("");
		// Attachments are never read from the document; they stay empty until setAttachments or
		// setStringValue sets them.
		attachments = "";
		conversationType = freeDocumentToBankExtended.getTypeName();
		messageType = freeDocumentToBankExtended.getMetaField("MessageType").getStringValue("");
		text = freeDocumentToBankExtended.getMetaField("Message").getStringValue("");
		date = freeDocumentToBankExtended.getMetaField("DocumentDate").getStringValue("");

		status = freeDocumentToBankExtended.getMetaField("Status").getStringValue("");
		canReply = freeDocumentToBankExtended.getMetaField("CanReply").getStringValue("");
		branchBankRecordId = freeDocumentToBankExtended.getMetaField("BranchID").getStringValue("");
		conversationId = freeDocumentToBankExtended.getMetaField("ConversationID").getStringValue("");
	}
	
	/**
	 * Since all eleven values are strings, a read order that differs from writeToParcel would not
	 * fail; it would silently move values into the wrong fields.
	 */
	private Conversation(Parcel in) {
		super(in);
		customerId = in.readString();
		title = in.readString();
		attachments = in.readString();
		messageType = in.readString();
		text = in.readString();
		date = in.readString();
		status = in.readString();
		canReply = in.readString();
		conversationType = in.readString();
		branchBankRecordId = in.readString();
		conversationId = in.readString();

    }
	
	@Override
  	public ContentValues toDictionaryValues() {
   		super.toDictionaryValues();
        // After the base call the ID key is removed, so the returned ContentValues never carry an
        // ID entry.
        values.remove("ID");
        values.put("Customer_ID", customerId);
        values.put("MessageTitle", title);
        values.put("MessageAttachments", attachments);
        values.put("MessageType", messageType);
        values.put("MessageText", text);
        values.put("MessageDate", date);
        values.put("MessageStatus", status);
        values.put("MessageCanReply", canReply);
        values.put("MessageConversationType", conversationType);
        values.put("MessageBranchBankRecordId", branchBankRecordId);
        values.put("MessageConversationId", conversationId);
        return values;
  	}
	
	@Override
	public HashMap<String, String> buildFieldMap(List<DictionaryField> dictionaryFields) {
		// For each DictionaryField whose name matches one of the eleven Message-prefixed names,
		// ignoring case, the matching value is put into the map. For example, a field named
		// "messagetitle" with title "Hi" gives {"MessageTitle"="Hi"}. A repeated name overwrites
		// the same key, and a null list throws NullPointerException at iterator().
		HashMap<String, String> dictionaryFieldMap = new HashMap<String, String>();
		String fieldValue, fieldId;
		for (Iterator<DictionaryField> iterator = dictionaryFields.iterator(); iterator.hasNext();) {
			DictionaryField dictionaryField = iterator.next();
			// fieldId is reassigned before each test, so when a branch matches it already holds
			// the canonical key that put uses below.
			fieldId = "MessageCustomerId";
			if (dictionaryField.getFieldName().equalsIgnoreCase(fieldId)) {
				fieldValue = customerId;
			}
			else {
				fieldId = "MessageTitle";
				if (dictionaryField.getFieldName().equalsIgnoreCase(fieldId)) {
					fieldValue = title;
				}
				else {
					fieldId = "MessageAttachments";
					if (dictionaryField.getFieldName().equalsIgnoreCase(fieldId)) {
						fieldValue = attachments;
					}
					else {
						fieldId = "MessageType";
						if (dictionaryField.getFieldName().equalsIgnoreCase(fieldId)) {
							fieldValue = messageType;
						}
						else {
							fieldId = "MessageText";
							if (dictionaryField.getFieldName().equalsIgnoreCase(fieldId)) {
								fieldValue = text;
							}
							else {
								fieldId = "MessageDate";
								if (dictionaryField.getFieldName().equalsIgnoreCase(fieldId)) {
									fieldValue = date;
								}
								else {
									fieldId = "MessageStatus";
									if (dictionaryField.getFieldName().equalsIgnoreCase(fieldId)) {
										fieldValue = status;
									}
									else {
										fieldId = "MessageCanReply";
										if (dictionaryField.getFieldName().equalsIgnoreCase(fieldId)) {
											fieldValue = canReply;
										}
										else {
											fieldId = "MessageConversationType";
											if (dictionaryField.getFieldName().equalsIgnoreCase(fieldId)) {
												fieldValue = conversationType;
											}
											else {
												fieldId = "MessageBranchBankRecordId";
												if (dictionaryField.getFieldName().equalsIgnoreCase(fieldId)) {
													fieldValue = branchBankRecordId;
												}
												else {
													fieldId = "MessageConversationId";
													if (dictionaryField.getFieldName().equalsIgnoreCase(fieldId)) {
														fieldValue = conversationId;
													}
													else {
														// No known name matched, so continue skips the put;
														// fieldValue has no value on this path.
														continue;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			
			// Keys come from the literals above, not from getFieldName(), so they keep one
			// spelling whatever case the caller used.
			dictionaryFieldMap.put(fieldId, fieldValue);
		}
		
		// An empty list, or one with no recognised names, yields null rather than an empty map.
		return (dictionaryFieldMap.size() <= 0 ? null : dictionaryFieldMap);
	}
	
	@Override
	public void setStringValue(String fieldName, String value) {
		// Names are matched ignoring case and are the ones buildFieldMap emits, so its map can be
		// fed back here key by key. Version goes to setVersion, and any other name goes to the
		// base class.
		if ("MessageCustomerId".equalsIgnoreCase(fieldName)) {
			customerId = value;
		} else if ("MessageTitle".equalsIgnoreCase(fieldName)) {
			title = value;
		} else if ("MessageAttachments".equalsIgnoreCase(fieldName)) {
			attachments = value;
		} else if ("MessageType".equalsIgnoreCase(fieldName)) {
			messageType = value;
		} else if ("MessageText".equalsIgnoreCase(fieldName)) {
			text = value;
		} else if ("MessageDate".equalsIgnoreCase(fieldName)) {
			date = value;
		} else if ("MessageStatus".equalsIgnoreCase(fieldName)) {
			status = value;
		} else if ("MessageCanReply".equalsIgnoreCase(fieldName)) {
			canReply = value;
		} else if ("MessageConversationType".equalsIgnoreCase(fieldName)) {
			conversationType = value;
		} else if ("MessageBranchBankRecordId".equalsIgnoreCase(fieldName)) {
			branchBankRecordId = value;
		} else if ("MessageConversationId".equalsIgnoreCase(fieldName)) {
			conversationId = value;
		} else if ("Version".equalsIgnoreCase(fieldName)) {
			setVersion(value);
		} else {
			super.setStringValue(fieldName, value);
		}
	}
	
	public String getAttachments() {
		return attachments;
	}

	public String getBranchBankRecordId() {
		return branchBankRecordId;
	}
	
	public String getCanReply() {
		return canReply;
	}
	
	public String getConversationId() {
		return conversationId;
	}

	public String getConversationType() {
		return conversationType;
	}

	public String getDate() {
		return date;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getText() {
		return text;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getMessageType() {
		return messageType;
	}
	
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}
	
	public void setBranchBankRecordId(String branchBankRecordId) {
		this.branchBankRecordId = branchBankRecordId;
	}
	
	public void setCanReply(String canReply) {
		this.canReply = canReply;
	}
	
	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public void setConversationType(String conversationType) {
		this.conversationType = conversationType;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	
}
