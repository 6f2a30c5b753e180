/*
 * Describes one currency deal together with three nested Parcelable types for its operations,
 * attachments and ground documents, so the whole deal can pass through a Parcel in one piece. Each
 * writeToParcel writes its fields in a fixed order, and the matching Parcel constructor reads them
 * back in that same order, so the two must change together. Nullable Long values travel as -1, and
 * urgency travels as the string "1" or "0". The deal's parcel ends with its three typed lists,
 * which are rebuilt through the nested CREATOR objects.
 */
package com.valritix.mbcphone.structures;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

// Информация о валютной сделке

public class CurDeal implements Parcelable {

	/**
	 * createFromParcel rebuilds a deal through the private Parcel constructor. newArray only
	 * allocates an empty array of the given size.
	 */
	public static final Parcelable.Creator<CurDeal> CREATOR = new Parcelable.Creator<CurDeal>() {

		@Override
		public CurDeal createFromParcel(Parcel source) {
			return new CurDeal(source);
		}

		@Override
		public CurDeal[] newArray(int size) {
			return new CurDeal[size];
		}

	};

	/**
	 * Информация об операции валютной сделки
	 */
	public static class Operation implements Parcelable {

		/**
		 * Идентификатор операции
		 */
		private String operationId;

		/**
		 * Тип операции
		 */
		private String operationType;

		/**
		 * Наименование операции
		 */
		private String operationName;

		/**
		 * Код операции (ОКВО)
		 */
		private String operationCode;

		/**
		 * Дата валютной операции
		 */
		private String operationDate;

		/**
		 * Сумма валютной операции
		 */
		private double operationAmount;

		/**
		 * This CREATOR is also passed to readTypedList by CurDeal's Parcel constructor to rebuild
		 * each operation.
		 */
		public static final Parcelable.Creator<Operation> CREATOR = new Parcelable.Creator<Operation>() {

			@Override
			public Operation createFromParcel(Parcel source) {
				return new Operation(source);
			}

			@Override
			public Operation[] newArray(int size) {
				return new Operation[size];
			}

		};

		/**
		 * All fields stay at their Java defaults: null strings and a zero amount.
		 */
		public Operation() {
			super();
		}

		/**
		 * Fields are read as id, name, code, date, amount and then type. operationType comes last
		 * here, not in declaration order, and this order must stay identical to writeToParcel.
		 */
		Operation(Parcel source) {
			operationId = source.readString();
			operationName = source.readString();
			operationCode = source.readString();
			operationDate = source.readString();
			operationAmount = source.readDouble();
			operationType = source.readString();
		}

		public String getOperationType() {
			return operationType;
		}

		public String getOperationName() {
			return operationName;
		}

		public double getOperationAmount() {
			return operationAmount;
		}

		public String getOperationCode() {
			return operationCode;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public void setOperationId(String operationId) {
			this.operationId = operationId;
		}

		public void setOperationType(String operationType) {
			this.operationType = operationType;
		}

		public void setOperationName(String operationName) {
			this.operationName = operationName;
		}

		public void setOperationAmount(double operationAmount) {
			this.operationAmount = operationAmount;
		}

		public void setOperationCode(String operationCode) {
			this.operationCode = operationCode;
		}

		public void setOperationDate(String operationDate) {
			this.operationDate = operationDate;
		}

		/**
		 * Fields are written in the order the Parcel constructor reads them. A null string is
		 * written as null and read back as null.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(operationId);
			dest.writeString(operationName);
			dest.writeString(operationCode);
			dest.writeString(operationDate);
			dest.writeDouble(operationAmount);
			dest.writeString(operationType);
		}

		public String getOperationDate() {
			return operationDate;
		}

	}

	/**
	 * Класс представляет структуру данных для указания информации об основании сделки<br>
	 */
	public static class GroundDoc implements Parcelable {

		/**
		 * Идентификатор основания валютной сделки
		 */
		private String docId;

		/**
		 * Наименование основания валютной сделки
		 */
		private String docName;

		/**
		 * Код вида основания
		 */
		private String docCode;

		/**
		 * Дата основания валютной сделки
		 */
		private String docDate;

		/**
		 * Номер основания валютной сделки
		 */
		private Long docNumber;

		/**
		 * Тип основания валютной сделки
		 */
		private String docType;

		/**
		 * This CREATOR is passed to readTypedList by the deal's Parcel constructor to rebuild each
		 * ground document.
		 */
		public static final Parcelable.Creator<GroundDoc> CREATOR = new Parcelable.Creator<GroundDoc>() {

			@Override
			public GroundDoc createFromParcel(Parcel source) {
				return new GroundDoc(source);
			}

			@Override
			public GroundDoc[] newArray(int size) {
				return new GroundDoc[size];
			}

		};

		public GroundDoc() {
			super();
		}

		GroundDoc(Parcel source) {
			docId = source.readString();
			docName = source.readString();
			docCode = source.readString();
			docDate = source.readString();
			// A stored -1 stands for no number, so null survives the round trip, but a real
			// document number of -1 also comes back as null.
			docNumber = source.readLong();
			if( docNumber == -1 ) docNumber = null;
			docType = source.readString();
		}

		public String getDocName() {
			return docName;
		}

		public String getDocType() {
			return docType;
		}

		public Long getDocNumber() {
			return docNumber;
		}

		public String getDocDate() {
			return docDate;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public String getDocCode() {
			return docCode;
		}

		public void setDocId(String docId) {
			this.docId = docId;
		}

		public void setDocName(String docName) {
			this.docName = docName;
		}

		public void setDocType(String docType) {
			this.docType = docType;
		}

		public void setDocNumber(Long docNumber) {
			this.docNumber = docNumber;
		}

		public void setDocDate(String docDate) {
			this.docDate = docDate;
		}

		public void setDocCode(String docCode) {
			this.docCode = docCode;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(docId);
			dest.writeString(docName);
			dest.writeString(docCode);
			dest.writeString(docDate);
			// Null is written as -1 because writeLong takes a primitive. The Parcel constructor
			// maps -1 back to null.
			dest.writeLong((docNumber == null) ? -1 : docNumber);
			dest.writeString(docType);
		}

	}

	/**
	 * Класс представляет структуру данных для передачи информации о вложении<br>
	 */
	public static class Attachment implements Parcelable {

		/**
		 * Идентификатор вложения (ссылка на объект вложения)
		 */
		private String attachmentUrl;

		/**
		 * Наименование файла вложения (например, "Скан паспорта")
		 */
		private String attachmentName;

		/**
		 * Тип вложения
		 */
		private String attachmentType;

		/**
		 * Контрольная сумма
		 */
		private String checksum;

		/**
		 * Размер вложения
		 */
		private int fileSize;

		/**
		 * This CREATOR is passed to readTypedList by the deal's Parcel constructor to rebuild each
		 * attachment.
		 */
		public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {

			@Override
			public Attachment createFromParcel(Parcel source) {
				return new Attachment(source);
			}

			@Override
			public Attachment[] newArray(int size) {
				return new Attachment[size];
			}

		};

		public Attachment() {
			super();
		}

		/**
		 * The name is read before the URL, which is the reverse of declaration order and matches
		 * writeToParcel. fileSize comes last as an int.
		 */
		Attachment(Parcel source) {
			attachmentName = source.readString();
			attachmentUrl = source.readString();
			attachmentType = source.readString();
			checksum = source.readString();
			fileSize = source.readInt();
		}

		public String getAttachmentName() {
			return attachmentName;
		}

		public String getAttachmentUrl() {
			return attachmentUrl;
		}

		public String getAttachmentType() {
			return attachmentType;
		}

		public void setAttachmentName(String attachmentName) {
			this.attachmentName = attachmentName;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public void setAttachmentUrl(String attachmentUrl) {
			this.attachmentUrl = attachmentUrl;
		}

		public void setAttachmentType(String attachmentType) {
			this.attachmentType = attachmentType;
		}

		public void setFileSize(int fileSize) {
			this.fileSize = fileSize;
		}

		public void setChecksum(String checksum) {
			this.checksum = checksum;
		}

		/**
		 * This order must mirror the Parcel constructor exactly, because a Parcel carries no field
		 * names.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(attachmentName);
			dest.writeString(attachmentUrl);
			dest.writeString(attachmentType);
			dest.writeString(checksum);
			dest.writeInt(fileSize);
		}

	}

	/**
	 * Номер сделки (идентификатор сделки)
	 */
	private String dealId;

	/**
	 * Наименование сделки (например: «Экспорт»)
	 */
	private String title;

	/**
	 * Дата заключения сделки
	 *
	 * Если отсутствует, то null
	 */
	private Long startDate;

	/**
	 * Дата окончания действия сделки
	 *
	 * Если отсутствует, то null
	 */
	private Long endDate;

	/**
	 * (Плановый) получатель средств (наименование контрагента)
	 */
	private String recipient;

	/**
	 * Дополнительная информация
	 */
	private String note;

	/**
	 * Сумма сделки
	 */
	private double amount;

	/**
	 * Валюта при проведении операций
	 */
	private String currency;

	/**
	 * Флаг срочности
	 */
	private boolean urgent;

	/**
	 * Список операций, над которыми будет выполняться обработка сделки
	 */
	private List<Operation> operations;

	/**
	 * Список вложений
	 */
	private List<Attachment> attachments;

	/**
	 * Список основании сделки
	 */
	private List<GroundDoc> groundDocs;

	/**
	 * All three lists start as null. The Parcel constructor always creates new ArrayLists, so
	 * after a round trip a null list arrives as an empty one.
	 */
	public CurDeal() {
		super();
	}

	private CurDeal(Parcel source) {
		dealId = source.readString();
		title = source.readString();
		// -1 in the parcel means there is no start date and is mapped back to null. endDate below
		// follows the same rule.
		startDate = source.readLong();
		if( startDate == -1 ) startDate = null;
		endDate = source.readLong();
		if( endDate == -1 ) endDate = null;
		recipient = source.readString();
		note = source.readString();
		amount = source.readDouble();
		currency = source.readString();
		// Urgency is read as text: only "1" gives true, and any other string, including null,
		// gives false.
		urgent = "1".equals(source.readString());

		// загружаем операции
		operations = new ArrayList<Operation>();
		// Lists are read in the order operations, attachments, groundDocs, which must match the
		// writeTypedList calls in writeToParcel. Each element is built by the nested type's
		// CREATOR.
		source.readTypedList(operations, Operation.CREATOR);

		// загружаем вложения
		attachments = new ArrayList<Attachment>();
		source.readTypedList(attachments, Attachment.CREATOR);

		// загружаем основания сделки
		groundDocs = new ArrayList<GroundDoc>();
		source.readTypedList(groundDocs, GroundDoc.CREATOR);
	}

	/**
	 * This returns the deal's own list object, not a copy, so changes made through it change the
	 * deal. It is null if the list was never set and the deal was not read from a Parcel.
	 */
	public List<Attachment> getAttachments() {
		return attachments;
	}

	public String getDealId() {
		return dealId;
	}

	public String getRecipient() {
		return recipient;
	}

	public String getCurrency() {
		return currency;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getTitle() {
		return title;
	}

	public List<GroundDoc> getGroundDocs() {
		return groundDocs;
	}

	public List<Operation> getOperations() {
		return operations;
	}

	public boolean isUrgent() {
		return urgent;
	}

	public Long getStartDate() {
		return startDate;
	}

	public Long getEndDate() {
		return endDate;
	}

	/**
	 * The given list reference itself is stored, so later changes to that list show up in the deal
	 * and in its next parcel.
	 */
	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public void setDealId(String dealId) {
		this.dealId = dealId;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setEndDate(Long endDate) {
		this.endDate = endDate;
	}

	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setGroundDocs(List<GroundDoc> groundDocs) {
		this.groundDocs = groundDocs;
	}

	public void setOperations(List<Operation> operations) {
		this.operations = operations;
	}

	public void setUrgent(boolean urgent) {
		this.urgent = urgent;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dealId);
		dest.writeString(title);
		// Null dates are written as -1 because writeLong needs a primitive. The Parcel constructor
		// turns -1 back into null.
		dest.writeLong((startDate == null) ? -1 : startDate);
		dest.writeLong((endDate == null) ? -1 : endDate);
		dest.writeString(recipient);
		dest.writeString(note);
		dest.writeDouble(amount);
		dest.writeString(currency);
		// The boolean is written as the text "1" or "0" rather than a byte, and the constructor
		// compares against "1".
		dest.writeString((urgent) ? "1" : "0");

		// сохраняем операции
		dest.writeTypedList(operations);

		// сохраняем вложения
		dest.writeTypedList(attachments);

		// сохраняем основания сделки
		dest.writeTypedList(groundDocs);
	}

	/**
	 * The note is parcelled between the recipient and the amount, and a null note stays null
	 * through writeString and readString.
	 */
	public String getNote() {
		return note;
	}
}
