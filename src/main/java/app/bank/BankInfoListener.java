/*
 * Receives the result of a BankInfoLoader load: the bank details with both settings objects on
 * success, or the document error.
 */
package app.bank;

import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.bank.MyBankResponse;

import java.util.List;

public interface BankInfoListener {
    void onLoaded(List<MyBankResponse.BankDetails> list, MyBankResponse.ServerSettings serverSettings,
                  MyBankResponse.FunctionalitySettings functionalitySettings);

    void onError(DocumentError error);
}
