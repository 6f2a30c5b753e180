package app.criteria;

import java.util.Arrays;
import java.util.Objects;

/**
 * Template list filter: the document types and accounts whose templates are listed. The type
 * array is kept as passed, so the type buttons may change its element in place; the cache key
 * follows the contents.
 */
public class TemplateCriteria {
    private String[] documentTypes;
    private int[] accountIds;
    private int paymentType;

    public String[] getDocumentTypes() {
        return this.documentTypes;
    }

    public int[] getAccountIds() {
        return this.accountIds;
    }

    public int getPaymentType() {
        return this.paymentType;
    }

    public int getCacheKey() {
        return Objects.hash(Arrays.hashCode(this.documentTypes), Arrays.hashCode(this.accountIds), this.paymentType);
    }

    public TemplateCriteria reset() {
        this.documentTypes = null;
        this.accountIds = null;
        this.paymentType = 0;
        return this;
    }

    public TemplateCriteria setDocumentTypes(String[] value) {
        this.documentTypes = value;
        return this;
    }

    public TemplateCriteria setAccountIds(int[] value) {
        this.accountIds = value;
        return this;
    }
}
