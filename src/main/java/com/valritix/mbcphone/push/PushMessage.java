/*
 * Wraps one push notification bundle as a parcelable message. The Bundle constructor copies the
 * push data, takes the message type from the "messagetp" entry, records whether a "messageid"
 * entry is present and stamps the creation time. applyPushInfo later fills a type-specific payload
 * from a confirmation response, and isComplete checks that the fields needed for that type are
 * present. writeToParcel and the Parcel constructor must read and write the fields in the same
 * order so that messages survive being passed between components.
 */
package com.valritix.mbcphone.push;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valritix.mbcphone.push.xmldocs.ConfirmPushResponse;

import java.util.Calendar;

public class PushMessage implements Parcelable {

    /**
     * Android uses this creator to rebuild messages from a parcel; each call delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {

        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }

    };

    public enum AuthFlowStep {
        RECEIVE_AUTH_CODE,
        ENTER_AUTH_CODE,
        CONFIRM_PC_TRANSACTION,
        CONFIRM_FRAUD_DOC
    }

    public enum DeliveryState {
        NOTIFICATION_READ,
        USER_READ,
        AUTH_REQUIRED,
        DELAYED,
        RECEIVED
    }

    public enum BundleKey {
        TEXT,
        AUTH_CODE,
        PC_KEY_ID,
        PC_TRANSACTION_ID,
        FRAUD_DOC_ID,
        FRAUD_DOC_TYPE
    }

    public enum MessageType {
        INFO,
        CODE,
        PC,
        FRAUD
    }

    private MessageType type;

    // copy of the push data the message was created from
    private Bundle extras;

    private Bundle payload;

    private String text;

    private boolean hasMessageId;

    private DeliveryState state;

    private boolean read;

    // creation time; also used as the message identity in equals()
    private long timestamp;

    public Bundle getPayload() {
        return payload;
    }

    public MessageType getType() {
        return type;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        // Identity rests only on the creation timestamp, so type, state and payload are ignored,
        // and two messages created in the same millisecond compare equal.
        return (o != null) && (o instanceof PushMessage) && (timestamp == ((PushMessage) o).getTimestamp());
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into an int by XORing its high and low halves, so equal
        // timestamps always give equal hashes, which keeps this consistent with equals.
        return (int) (timestamp ^ (timestamp >>> 32));
    }

    public DeliveryState getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Replaces any earlier payload with a new bundle keyed by BundleKey names. TEXT is always
     * stored; the other keys depend on the type, and INFO stores only the text.
     */
    public void applyPushInfo(ConfirmPushResponse.PushInfo ticketInfo) {
        payload = new Bundle();
        payload.putString(BundleKey.TEXT.name(), ticketInfo.text);
        switch (type) {
            case FRAUD:
                payload.putString(BundleKey.FRAUD_DOC_ID.name(), ticketInfo.fraudDocId);
                payload.putString(BundleKey.FRAUD_DOC_TYPE.name(), ticketInfo.fraudDocType);
                break;
            case CODE:
                payload.putString(BundleKey.AUTH_CODE.name(), ticketInfo.authCode);
                break;
            case PC:
                payload.putString(BundleKey.PC_KEY_ID.name(), ticketInfo.pcKeyId);
                payload.putString(BundleKey.PC_TRANSACTION_ID.name(), ticketInfo.pcTransactionId);
                break;
            default:
                break;
        }
    }

    /**
     * CODE needs a non-empty AUTH_CODE, PC needs both PC ids, and FRAUD needs both fraud document
     * fields. INFO is never complete, and every type returns false while payload is null, that is,
     * before applyPushInfo has run.
     */
    public boolean isComplete() {
        boolean hasCode = type == MessageType.CODE && payload != null
                && !TextUtils.isEmpty(payload.getString(BundleKey.AUTH_CODE.name()));
        boolean hasPc = type == MessageType.PC && payload != null
                && !TextUtils.isEmpty(payload.getString(BundleKey.PC_KEY_ID.name()))
                && !TextUtils.isEmpty(payload.getString(BundleKey.PC_TRANSACTION_ID.name()));
        boolean hasFraud = type == MessageType.FRAUD && payload != null
                && !TextUtils.isEmpty(payload.getString(BundleKey.FRAUD_DOC_ID.name()))
                && !TextUtils.isEmpty(payload.getString(BundleKey.FRAUD_DOC_TYPE.name()));

        return hasCode || hasPc || hasFraud;
    }

    public boolean hasMessageId() {
        return hasMessageId;
    }

    public boolean isRead() {
        return read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setState(DeliveryState state) {
        this.state = state;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads fields in exactly this order, so a new field has to be
        // added at the same position in both places. Booleans travel as bytes 1 or 0.
        dest.writeSerializable(type);
        dest.writeSerializable(state);
        dest.writeBundle(extras);
        dest.writeByte((byte) (hasMessageId ? 1 : 0));
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeString(text);
        dest.writeBundle(payload);
        dest.writeLong(timestamp);
    }

    /**
     * data must not be null. The extras copy keeps later changes to the caller's bundle from
     * changing this message.
     */
    public PushMessage(Bundle data, DeliveryState state) {
        extras = new Bundle(data);
        type = parseType(data.getString("messagetp"));
        this.state = state;
        // Both a missing key and an empty string give false.
        hasMessageId = !TextUtils.isEmpty(data.getString("messageid"));
        read = false;
        // Milliseconds since the epoch; equals and hashCode depend on this value.
        timestamp = Calendar.getInstance().getTimeInMillis();
    }

    public PushMessage(Parcel parcel) {
        type = (MessageType) parcel.readSerializable();
        state = (DeliveryState) parcel.readSerializable();
        extras = parcel.readBundle();
        // Only a byte of 1 reads as true, which reverses the encoding used in writeToParcel.
        hasMessageId = parcel.readByte() == 1;
        read = parcel.readByte() == 1;
        text = parcel.readString();
        payload = parcel.readBundle();
        timestamp = parcel.readLong();
    }

    /**
     * Matching ignores case, so "fraud" gives FRAUD. A missing key (null) and an unknown name both
     * throw, and the catch turns either into INFO.
     */
    private MessageType parseType(String typeText) {
        try {
            return MessageType.valueOf(typeText.toUpperCase());
        } catch (Exception e) {
            return MessageType.INFO;
        }
    }

}
