/*
 * Maps the bank reply, a root element A with a required version attribute v. It holds an optional
 * s element of server-side limits and account masks, an optional settings element of per-feature
 * flags, and any number of b elements, one per bank. Each feature group in settings is a
 * Functionality holding name/value Item pairs read from f entries, so a new flag needs no new
 * field. strict = false on every type lets unknown elements and attributes pass without failing
 * the parse.
 */
package com.valritix.mbcphone.screen.model.docs.bank;

import com.valritix.mbcphone.screen.model.BaseDocument;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Mapping документа ответа
 */

@Root(name = "A", strict = false)
public class MyBankResponse extends BaseDocument
{
    @Element(name = "s", required = false)
    public ServerSettings serverSettings;

    @Element(name = "settings", required = false)
    public FunctionalitySettings functionalitySettings;

    /**
     * This is the only required attribute of the root, so a reply without v fails to parse.
     */
    @Attribute(name = "v")
    private String version;

    /**
     * Inline means the b entries sit directly under A with no wrapping element. The list starts
     * out empty.
     */
    @ElementList(entry = "b", inline = true, required = false)
    public List<BankDetails> banks = new ArrayList<>();

    /**
     * Each field is one feature group named after its element. A group absent from the reply
     * leaves its field null, so check for null before reading its settings.
     */
    @Root(strict = false)
    public static class FunctionalitySettings
    {
        @Attribute(name = "urlTariffs", required = false)
        public String urlTariffs;

        @Element(name = "accounts", required = false)
        public Functionality accounts;
        @Element(name = "auth", required = false)
        public Functionality auth;
        @Element(name = "chat", required = false)
        public Functionality chat;
        @Element(name = "commonPush", required = false)
        public Functionality commonPush;
        @Element(name = "corpcard", required = false)
        public Functionality corpCard;
        @Element(name = "freeDocToBank", required = false)
        public Functionality freeDocToBank;
        @Element(name = "law", required = false)
        public Functionality law;
        @Element(name = "menu", required = false)
        public Functionality menu;
        @Element(name = "elbetor", required = false)
        public Functionality elbeTor;
        @Element(name = "paymentOrder", required = false)
        public Functionality paymentOrder;
        @Element(name = "restoreAuthAccess", required = false)
        public Functionality restoreAuthAccess;
        @Element(name = "smscrypto", required = false)
        public Functionality smscrypto;
        @Element(name = "statement", required = false)
        public Functionality statement;
        @Element(name = "systemFastPay", required = false)
        public Functionality systemFastPay;
        @Element(name = "trustedDevice", required = false)
        public Functionality trustedDevice;
        @Element(name = "ui", required = false)
        public Functionality ui;
    }

    @Root(strict = false)
    public static class Functionality
    {
        /**
         * Flags are kept as raw string pairs; for example <f n="x" v="1"/> gives an Item with name
         * x and value 1.
         */
        @ElementList(inline = true, entry = "f", required = false)
        public List<Item> settings = new ArrayList<>();
    }

    @Root(strict = false)
    public static class Item
    {
        /**
         * Both attributes are required, so an f entry without n or v fails the parse.
         */
        @Attribute(name = "n")
        public String name;
        @Attribute(name = "v")
        public String value;
    }

    @Root(strict = false)
    public static class BankDetails
    {
        /**
         * b, s, i, n, a and dt are all required, so a bank entry missing any of them fails the
         * parse. Only t, e and p may be absent.
         */
        @Attribute(name = "b")
        public String BIK;
        @Attribute(name = "s")
        public int dbo;
        @Attribute(name = "i")
        public String uniqueDboId;
        @Attribute(name = "n")
        public String name;
        @Attribute(name = "a")
        public String foreignName;
        @Attribute(name = "dt")
        public long timeZone;
        /**
         * As a primitive long, this stays 0 when t is absent.
         */
        @Attribute(name = "t", required = false)
        public long updated;
        @Attribute(name = "e", required = false)
        public String email;
        @Attribute(name = "p", required = false)
        public String supportPhone;

        /**
         * Unlike banks, this list has no initial value, so it can be null when a bank has no
         * service entries.
         */
        @ElementList(inline = true, entry = "service", required = false)
        public List<Service> services;
    }

    @Root(strict = false)
    public static class Service
    {
        /**
         * Both id and url are required on every service entry.
         */
        @Attribute(name = "id")
        public long id;
        @Attribute(name = "url")
        public String url;
    }

    @Root(strict = false)
    public static class ServerSettings
    {
        /**
         * Every attribute here is optional. The int and double fields stay 0 when their attribute
         * is absent and the rest stay null, so a sent 0 cannot be told apart from a missing value.
         */
        @Attribute(name="n", required = false)
        public String stat1256ForPayerINN;
        @Attribute(name="gl", required = false)
        public int groundMaxLength;
        @Attribute(name="ul", required = false)
        public String typeAddressJur;
        @Attribute(name="ip", required = false)
        public String typeAddressIE;
        @Attribute(name="f", required = false)
        public String counterpartDataLoadingAllowed;
        @Attribute(name="j", required = false)
        public String counterpartLegalAddressRequired;
        @Attribute(name="ms", required = false)
        public int maxFileSizeForRecognize;
        @Attribute(name="ai", required = false)
        public String listMasksAccountsIE;
        @Attribute(name="ap", required = false)
        public String listMasksAccountsBudgetPayments;
        @Attribute(name="ns", required = false)
        public double amountPaymentNonResidentBank;
        @Attribute(name="pn", required = false)
        public String nonResidentsPrefixes;
        @Attribute(name="an", required = false)
        public String listMasksAccountsBanksNonResidents;
        @Attribute(name="ac", required = false)
        public String listMasksAccountsPayerBankCorresp;
        @Attribute(name="spp", required = false)
        public String paymentForwardStatuses;
        @Attribute(name="ps", required = false)
        public String listStatusIndicators;
        @Attribute(name="i", required = false)
        public String trafficLightAllowedAnyWay;
        @Attribute(name="ph", required = false)
        public String pushOn;
    }

}
