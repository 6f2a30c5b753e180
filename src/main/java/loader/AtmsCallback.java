package loader;

import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.bank.Atm;

import java.util.List;

/**
 * Hears the answer of AtmsLoader.load: the bank's ATMs, or the error.
 */
public interface AtmsCallback {

    void onLoaded(List<Atm> atms);

    void onError(DocumentError docError);
}
