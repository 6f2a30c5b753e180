/*
 * Dictionary entry holding one control question text, on top of BaseDictionaryData. The text is
 * written under "Question" both to ContentValues and to the metadata-driven field map. It can be
 * set by name through setStringValue and is carried through a Parcel after the base class's data.
 */
package com.valritix.mbcphone.structures;

import android.content.ContentValues;
import android.os.Parcel;

import java.util.HashMap;
import java.util.List;

public class ControlQuestions extends BaseDictionaryData {

	/**
	 * Вопрос
	 */
	private String question;

	public ControlQuestions() {
		super();
		question = "";
	}

	@Override
	public ContentValues toDictionaryValues() {
		super.toDictionaryValues();
		values.remove("ID");

		values.put("Question", question);
		return values;
	}

	@Override
	public HashMap<String, String> buildFieldMap(List<DictionaryField> metaData) {
		HashMap<String, String> values = new HashMap<String, String>();
		for (DictionaryField df : metaData)
			if (df.getFieldName().equalsIgnoreCase("Question"))
				values.put("Question", question);
		// The map is empty, and null is returned, when no metadata entry is named Question
		// (compared ignoring case).
		return values.size() > 0 ? values : null;
	}

	@Override
	public void setStringValue(String fieldName, String value) {
		if ("Question".equalsIgnoreCase(fieldName)) {
			setQuestion(value);
		} else {
			// "Version" goes to setVersion here rather than to the base setStringValue.
			if (("Version").equalsIgnoreCase(fieldName))
				setVersion(value);
			else
				super.setStringValue(fieldName, value);
		}
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	private ControlQuestions(Parcel in) {
		super(in);
		// Read after super(in), mirroring writeToParcel, which writes the question after the base
		// data.
		question = in.readString();
	}

	public static final Creator<ControlQuestions> CREATOR = new Creator<ControlQuestions>() {
		public ControlQuestions createFromParcel(Parcel in) {
			return new ControlQuestions(in);
		}

		public ControlQuestions[] newArray(int size) {
			return new ControlQuestions[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(question);
	}

}
