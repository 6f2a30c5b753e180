package loader;

import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.bank.Office;

import java.util.List;

/**
 * Hears the answer of OfficesLoader.load: the bank's offices, or the error.
 */
public interface OfficesCallback {

    void onLoaded(List<Office> offices);

    void onError(DocumentError docError);
}
