/*
 * Holds the details of one transaction to confirm, filled by one of three parsers for different
 * server formats: a line-based text form, a plain JSON object, and an "answer" JSON form whose
 * binary data is cut out of the raw string before parsing. Each parser returns an ErrorCode value
 * and may leave fields partly set when it fails midway. getConfirmationData and
 * getConfirmationPayload then join the text and decoded binary data into the byte array to be
 * signed.
 */
package com.altatro.elbetor.sdk;

import android.util.Base64;

import java.io.Serializable;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaction implements Serializable {

    /* Confirmation data provided to the application */
    private String amount;
    private String payee;
    private String transactionId;
    private String transactionText;
    private String binaryData;

    // parameters from internal algos
    private int confirmCodeLength;

    /**
     * Moves the binary data value out of the JSON string into the binary data field,
     * leaving an empty value in the string.
     */
    private String extractBinaryData(String string) {

        // Requires the key to be followed directly by `":"`. An index of 0 is treated as not
        // found. A missing closing quote gives an end index of -1, and substring then throws.
        int prfx = string.indexOf("binary_data");
        if (prfx > 0) {
            String postfix = "\"";
            // Worked example: in `{"binary_data":"xyz"}` the key starts at 2, so the value starts
            // at 16 and the closing quote is at 19. Binary data becomes "xyz", and the string
            // becomes `{"binary_data":""}`.
            int startBinIndex = prfx + 11 + 3; // skip `binary_data":"`
            int endBinIndex = string.indexOf(postfix, startBinIndex);
            setBinaryData(string.substring(startBinIndex, endBinIndex));
            string = string.substring(0, startBinIndex) + string.substring(endBinIndex);
        }
        return string;
    }

    private void updateType() {

        // An empty string counts as absent, so an empty binary value left by extractBinaryData
        // still gives Text.
        if (getBinaryData() != null && !getBinaryData().isEmpty()
                && getTransactionText() != null && !getTransactionText().isEmpty()) {
            setDataType(ElbeTor.DataFormat.Combined);
        } else if (getBinaryData() != null && !getBinaryData().isEmpty()) {
            setDataType(ElbeTor.DataFormat.Binary);
        } else {
            setDataType(ElbeTor.DataFormat.Text);
        }
    }

    public String getBinaryData() {
        return binaryData;
    }

    public int getConfirmCodeLength() {
        return confirmCodeLength;
    }

    /**
     * Returns bytes to sign for confirmation: the transaction text followed by
     * the decoded binary data.
     *
     * @return Byte array containing data to be signed
     */
    protected byte[] getConfirmationData() {
        PayLog.logInfo("Transaction", "getDataForConfirmation: " + transactionText + ", binary: " + binaryData);
        byte[] text = null;
        byte[] binary = null;

        if (transactionText != null) {
            try {
                // If the UTF-8 charset lookup throws, the platform default charset is used
                // instead.
                text = transactionText.getBytes(Charset.forName("UTF-8"));
            } catch (Exception ex) {
                text = transactionText.getBytes();
            }
        }
        if (binaryData != null) {
            // Invalid Base64 makes decode throw IllegalArgumentException, which this method does
            // not catch.
            binary = Base64.decode(binaryData, Base64.DEFAULT);
        }

        // build the resulting data
        int totallen = (text != null ? text.length : 0) +
                (binary != null ? binary.length : 0);
        byte[] outdata = new byte[totallen];

        if (text != null) {
            System.arraycopy(text, 0, outdata, 0, text.length);
        }
        if (binary != null) {
            System.arraycopy(binary, 0, outdata,
                    text != null ? text.length : 0, binary.length);
        }
        return outdata;
    }

    protected byte[] getConfirmationPayload(String success) {
        byte[] confirmation = getConfirmationData();

        byte[] suffix = null;
        if (success != null) {
            try {
                suffix = success.getBytes(Charset.forName("UTF-8"));
            } catch (Exception ex) {
                suffix = success.getBytes();
            }
        }

        // The success string's bytes follow the confirmation data. A null success gives the
        // confirmation bytes alone.
        byte[] result = new byte[confirmation.length + (suffix != null ? suffix.length : 0)];

        // copy
        System.arraycopy(confirmation, 0, result, 0, confirmation.length);
        if (suffix != null) {
            System.arraycopy(suffix, 0, result, confirmation.length, suffix.length);
        }

        return result;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionText() {
        return transactionText;
    }

    public String getPayee() {
        return payee;
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    protected int parseAnswerResponse(String transactionData) {

        int result = ErrorCode.ERR_NO_DATA.code;
        if (transactionData != null && !transactionData.isEmpty()) {
            try {
                setSourceType(ElbeTor.ConfirmationChannel.OnlinePush);

                // parse as JSON
                String jstring = extractBinaryData(transactionData);

                JSONObject json = NetworkProvider.parseJsonObject(jstring, "answer", "transaction_data");
                PayLog.logInfo("Transaction", "parseFromJsonResponse::result = " + json);

                // Stays 1 unless a transaction_data object is present, so a response without it
                // returns ERR_NO_DATA even though the confirm code length may already be set.
                int error = 1;
                if (json.has("confirm_code_length") && !json.isNull("confirm_code_length")) {
                    setConfirmCodeLength(Utils.parseSignedInt(json.getString("confirm_code_length")));
                }
                JSONObject transactionObject;
                if (json.has("transaction_data") && !json.isNull("transaction_data")) {
                    transactionObject = json.getJSONObject("transaction_data");
                    error = 0;
                    PayLog.logInfo("Transaction", "parseFromJsonResponse::transaction:: = " + transactionObject);
                    if (transactionObject.has("transaction_text") && !transactionObject.isNull("transaction_text")) {
                        setTransactionText(transactionObject.getString("transaction_text"));
                    }
                }

                updateType(); // format of transaction data
                result = ErrorCode.ERR_OK.code;

                if (error != 0) {
                    result = ErrorCode.ERR_NO_DATA.code;
                }

            } catch (JSONException e) {
                result = ErrorCode.ERR_NO_DATA.code;
            } catch (Exception e) {
                result = ErrorCode.ERR_NO_DATA.code;
            } catch (Error e) {
                result = ErrorCode.ERR_NO_DATA.code;
            }
        }
        return result;
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    protected int parseTextResponse(String transactionData) {
        int result = ErrorCode.ERR_NO_DATA.code;
        if (transactionData != null && !transactionData.isEmpty()) {
        	try {
                // The limit of 7 keeps any further newlines inside the last part. For
                // "X\nT1\nShop\n10.00\n1\n6\nHi\nall" this gives id T1, payee Shop, amount 10.00,
                // code length 6 and text "Hi\nall". Only "\n" splits, so a "\r" stays until trim
                // removes it from the fields.
                String[] values = transactionData.split("\n", 7);
                for (int i = 0; i < values.length; i++) {
                    switch (i) {
                        case 0:
                            // first line is not used
                            break;
                        case 1:
                            setTransactionId(values[i].trim());
                            break;
                        case 2:
                            setPayee(values[i].trim());
                            break;
                        case 3:
                            setAmount(values[i].trim());
                            break;
                        case 4:
                            int 
                            order1 = Utils.parseSignedInt(values[i].trim());
                            // The channel number is 1-based: 1 selects values()[0], and 0 or a
                            // number past the end throws. The catch turns this into ERR_NO_DATA,
                            // keeping the fields already set.
                            setSourceType(ElbeTor.ConfirmationChannel.values()[order1 - 1]);
                            break;
                        case 5:
                            // confirm code length
                            setConfirmCodeLength(
                            Utils.parseSignedInt(values[i].trim()));
                            break;
                        default:
                            break;
                    }
                }

                setDataType(ElbeTor.DataFormat.Text);
                // The last part is always taken as the text, untrimmed. With fewer than seven
                // parts, this is whichever line came last, for example the confirm code length
                // line when there are six.
                setTransactionText(values[values.length - 1]);

                result = ErrorCode.ERR_OK.code;
            } catch (Exception e) {
                result = ErrorCode.ERR_NO_DATA.code;
            }
        }
        return result;
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    protected int parseJsonResponse(String transactionData) {
        int result = ErrorCode.ERR_NO_DATA.code;
        if (transactionData != null && !transactionData.isEmpty()) {
        	try {
                setSourceType(ElbeTor.ConfirmationChannel.OnlinePush);
                // parse as JSON
                JSONObject json = new JSONObject(transactionData);

                PayLog.logInfo("Transaction", "parseFromJsonResponse::result = " + json);

                if (json.has("confirm_code_length") && !json.isNull("confirm_code_length")) {
                    setConfirmCodeLength(Utils.parseSignedInt(json.getString("confirm_code_length")));
                }

                JSONObject transactionObject;
                if (json.has("transaction_data") && !json.isNull("transaction_data")) {
                    transactionObject = json.getJSONObject("transaction_data");
                    PayLog.logInfo("Transaction", "parseFromJsonResponse::transaction:: = " + transactionObject);
                    if (transactionObject.has("transaction_text") && !transactionObject.isNull("transaction_text")) {
                        setTransactionText(transactionObject.getString("transaction_text"));
                    }
                    if (transactionObject.has("binary_data") && !transactionObject.isNull("binary_data")) {
                        setBinaryData(transactionObject.getString("binary_data"));
                    }
                }

                updateType(); // format of transaction data
                // ERR_OK is returned even when transaction_data is missing, which differs from
                // parseAnswerResponse.
                result = ErrorCode.ERR_OK.code;
            } catch (Exception e) {
                result = ErrorCode.ERR_NO_DATA.code;
            }
        }
        return result;
    }

    protected void setBinaryData(String binaryData) {
        PayLog.logInfo("Transaction", "setBinaryData::binaryData = " + binaryData);

        // A null or "null" in any case leaves the previous value in place, while an empty string
        // is stored.
        if (binaryData != null && !binaryData.equalsIgnoreCase("null")) {
            this.binaryData = binaryData;
        }
    }

    protected void setConfirmCodeLength(int value) {
        this.confirmCodeLength = value;
    }

    protected void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    protected void setAmount(String amount) {
        this.amount = amount;
    }

    protected void setTransactionText(String transactionText) {
        PayLog.logInfo("Transaction", "setTransactionText::transactionText = " + transactionText);
        this.transactionText = transactionText;
    }

    protected void setSourceType(ElbeTor.ConfirmationChannel type) {
        // source type is not stored
    }

    protected void setDataType(ElbeTor.DataFormat type) {
        // data type is not stored
    }

    protected void setPayee(String payee) {
        this.payee = payee;
    }

}
