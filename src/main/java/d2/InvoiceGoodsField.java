package d2;

import com.valritix.mbcphone.structures.InvoiceGoods;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of the goods list field (INVOICE_GOODS) of invoices, bills and acts: the document's
 * "Products" rows, taken from and written back to its value.
 */
public class InvoiceGoodsField extends WidgetField {

    private List<InvoiceGoods> goods = new ArrayList<>();
    private boolean loaded;

    public List<InvoiceGoods> getGoods() {
        return goods;
    }

    @SuppressWarnings("unchecked")
    public void setGoods(List items) {
        goods = items != null ? items : new ArrayList<>();
    }

    public List<InvoiceGoods> getProducts() {
        return goods;
    }

    public void setProducts(List items) {
        setGoods(items);
    }

    /** Set once the document's products have been put into the field. */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** Rows are divided only when there are rows. */
    public boolean isDividerVisible() {
        return !goods.isEmpty();
    }
}
