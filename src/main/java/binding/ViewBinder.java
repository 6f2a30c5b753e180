package binding;

import android.view.View;

/**
 * Something that fills a given view (a payment type card, say). The *_ViewBinding classes' lookups
 * (findViewAsType, findView, getView...) are butterknife.internal.Utils's findRequiredViewAsType and
 * findRequiredView.
 */
public interface ViewBinder {

    void bindView(View view);
}
