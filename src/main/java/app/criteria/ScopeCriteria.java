/*
 * Holds scope filters plus a fixed values array given to the constructor. reset() fills defaults,
 * isUnrestricted() reports whether the narrowing filters are still open, and fingerprint() hashes
 * the state. owner has no setter, so only reset() assigns it, from
 * AccountUtils.getCurrentCustomerId().
 */
package app.criteria;

import app.account.AccountUtils;
import com.valritix.mbcphone.widget.fields.model.PeriodField;

import java.util.Objects;

public class ScopeCriteria {
    private String owner;
    private String code;
    private String period;
    private String region;
    private String category;
    private String scope;
    private final String[] values;

    public ScopeCriteria(String[] values) {
        this.values = values;
    }

    public String[] getValues() {
        return this.values;
    }

    public String getScope() {
        return this.scope;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getCode() {
        return this.code;
    }

    public String getCategory() {
        return this.category;
    }

    public int fingerprint() {
        // The array enters Objects.hash as a single element and contributes its identity hash, not
        // its contents. Two instances with equal but separate arrays get different fingerprints,
        // and changing the array's contents leaves the fingerprint unchanged.
        return Objects.hash(this.values, this.owner, this.code, this.period, this.region, this.category, this.scope);
    }

    public String getPeriod() {
        return this.period;
    }

    public String getRegion() {
        return this.region;
    }

    public boolean isUnrestricted() {
        // owner and period are ignored. A fresh object before reset() has scope null and returns
        // false.
        return "ALL".equals(this.scope) && this.region == null && this.category == null && this.code == null;
    }

    public ScopeCriteria reset() {
        this.owner = AccountUtils.getCurrentCustomerId();
        this.code = null;
        this.period = PeriodField.PeriodType.PERIOD.toString();
        this.region = null;
        this.category = null;
        this.scope = "ALL";
        return this;
    }

    public ScopeCriteria setScope(String value) {
        this.scope = value;
        return this;
    }

    public ScopeCriteria setCode(String value) {
        this.code = value;
        return this;
    }

    public ScopeCriteria setCategory(String value) {
        this.category = value;
        return this;
    }

    public ScopeCriteria setPeriod(String value) {
        this.period = value;
        return this;
    }

    public ScopeCriteria setRegion(String value) {
        this.region = value;
        return this;
    }
}
