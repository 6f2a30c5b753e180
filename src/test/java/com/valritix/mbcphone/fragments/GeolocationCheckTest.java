package com.valritix.mbcphone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.valritix.mbcphone.activities.ActionFormActivity;
import com.valritix.mbcphone.activities.AppUnderTest;
import com.valritix.mbcphone.activities.PaymentFormActivity;
import com.valritix.mbcphone.siab.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bankserver.AccountsArea;
import bankserver.BankServer;
import bankserver.DocumentsArea;
import bankserver.SecurityArea;
import bankserver.StartArea;

/** Signing where the bank's settings have it check the place first, on a device whose GPS is on and allowed. */
@RunWith(RobolectricTestRunner.class)
public class GeolocationCheckTest {

    private BankServer server;
    private DocumentsArea bank;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.start(GeolocationCheckTest::checksThePlace);
        bank = server.area(DocumentsArea.class);
    }

    /** The bank's settings have it check the place first; the device's GPS is on and allowed. */
    static void checksThePlace(BankServer server) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        server.area(StartArea.class).settings.put("law",
                Map.of("checkGeo", "1", "checkGeoError2", "Operations from this place are not allowed"));
    }

    /** The device gives the place the action screen asks for; the bank is told it. */
    static void giveThePlace(DocumentsArea bank) throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertTrue("the place is asked", SignedIn.await(() -> !shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()));
        shadowOf(locations).simulateLocation(here);
        assertTrue("the bank is told the place", SignedIn.await(() -> !bank.locations.isEmpty()));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Signs a new cancellation request; the bank is told the place the device gives. The action screen. */
    private ActionFormActivity signHere() throws Exception {
        ActionFormActivity action = RevokeDocumentTest.act(RevokeDocumentTest.revoke(server), "Sign");
        giveThePlace(bank);
        return action;
    }

    /** The code field the action screen shows, once it is another than the one before. */
    private static TextView codeField(ActionFormActivity action, View before) throws Exception {
        View[] field = new View[1];
        assertTrue("a code is asked", SignedIn.await(() -> (field[0] = action.findViewById(R.id.code)) != null
                && field[0].isShown() && field[0] != before));
        return (TextView) field[0];
    }

    /** The bank is told where the user signs; allowed there, it sends the code to sign with. */
    @Test
    public void signingTellsTheBankWhereTheUserIs() throws Exception {
        signHere();

        assertEquals("55.75,37.62", bank.locations.get(0));
        assertTrue("the code to sign with is sent", SignedIn.await(() -> !bank.outbox.isEmpty()));
    }

    /** A user whose signing tool is an eToken signs, the place allowed, with the code the eToken shows. */
    @Test
    public void anETokenSignsOnceThePlaceIsAllowed() throws Exception {
        server.area(SecurityArea.class).addSignature("et-1", "eToken", "ET-2041", "3");
        ActionFormActivity action = signHere();

        assertTrue("the eToken's code is asked", SignedIn.await(() -> bank.etokenCode != null && action.findViewById(R.id.code) != null));
        ((TextView) action.findViewById(R.id.code)).setText(bank.etokenCode);
        assertTrue("the bank keeps it signed", SignedIn.await(() -> bank.documents.values().stream()
                .anyMatch(d -> d.type.equals("CancellationRequest") && d.status == DocumentsArea.SIGNED && d.signature != null)));
    }

    /**
     * A new payment order signed from its form where the bank has the signing
     * confirmed first and warns of an amount above the available balance: the eToken's code
     * confirms (its screen closes), the place is allowed, the user goes on past the warning, and
     * the eToken's next code signs the order.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void aNewOrderIsConfirmedPlacedWarnedAndSignedWithAnEToken() throws Exception {
        server.area(SecurityArea.class).addSignature("et-1", "eToken", "ET-2041", "3");
        AccountsArea accounts = server.area(AccountsArea.class);
        accounts.signConfirmed.add("PaymentOrder");
        accounts.customers.get(0).licenceInfo = "1";
        accounts.customers.get(0).licencePaid = "1";
        PaymentFormActivity form = PaymentOrderTest.openPaymentForm(server, "Payment to a counterparty");
        PaymentOrderTest.typeReceiver(form.getWindow().getDecorView());
        PaymentOrderTest.type(form.getWindow().getDecorView(), "Amount", "200000");
        PaymentOrderTest.choose(form, "Sign");
        ActionFormActivity action = Robolectric.buildActivity(ActionFormActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();

        TextView confirm = codeField(action, null);
        confirm.setText(bank.etokenCode);
        giveThePlace(bank);
        assertFalse("the confirmed code's screen is closed", confirm.isShown());
        assertTrue("the bank warns", SignedIn.await(() -> ShadowDialog.getLatestDialog() != null && AppUnderTest.texts(ShadowDialog
                .getLatestDialog().getWindow().getDecorView()).contains("The amount is more than the 125000.5 available")));
        PaymentOrderTest.press(action, "Yes");
        codeField(action, confirm).setText(bank.etokenCode);

        assertTrue("the bank keeps it signed", SignedIn.await(() -> bank.documents.values().stream().anyMatch(d ->
                d.type.equals("PaymentOrder") && d.status == DocumentsArea.SIGNED && d.signature != null)));
    }

    /** A place the bank refuses stops the signing with the bank's own words, before anything is saved. */
    @Test
    public void aPlaceTheBankRefusesStopsTheSigning() throws Exception {
        bank.locationAllowed = false;

        signHere();

        assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog() != null && AppUnderTest.texts(ShadowDialog
                .getLatestDialog().getWindow().getDecorView()).contains("Operations from this place are not allowed")));
        assertTrue("nothing saved", bank.documents.values().stream().noneMatch(d -> d.type.equals("CancellationRequest")));
    }
}
