/*
 * Plain holder for the name fields of a certificate subject, each null until its setter runs.
 */
package app.model;

/**
 * Certificate subject.
 */
public class CertificateSubject {
    /**
     * No setter checks or trims its value, so null or empty strings are stored as given.
     */
    private String organization;
    private String organizationUnit;
    private String commonName;
    private String country;

    public String getCountry() {
        return country;
    }

    public String getCommonName() {
        return commonName;
    }

    public String getOrganization() {
        return organization;
    }

    public String getOrganizationUnit() {
        return organizationUnit;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setOrganizationUnit(String organizationUnit) {
        this.organizationUnit = organizationUnit;
    }
}
