/*
 * Robolectric tests that write account parcels, rewind them and read them back through CREATOR.
 * They check full round trips, an Account built from a bare name, fields with unknown ids skipped
 * by their size, parcels without the object header refused, and the tag that AuthScopes gives.
 */
package account.parcel;

import static org.junit.Assert.*;

import android.accounts.Account;
import android.os.Parcel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import safeparcel.SafeParcelWriter;

@RunWith(RobolectricTestRunner.class)
public class AccountParcelTest {

    static Parcel written(android.os.Parcelable p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // Reading starts at the current position, which after writing sits at the end, so the
        // parcel must be rewound.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void parcelsRoundTrip() {
        AccountRequest request = new AccountRequest(1, 7, "alice@example.com", new Account("alice", "other"));
        AccountRequest r = AccountRequest.CREATOR.createFromParcel(written(request));
        assertEquals(1, r.version);
        assertEquals(7, r.eventType);
        assertEquals("alice@example.com", r.accountName);
        assertEquals(new Account("alice", "other"), r.account);

        AccountChangeEvent e1 = new AccountChangeEvent(1, 99L, "bob", 2, 3, "renamed");
        // A null eventData checks that a missing string comes back as null rather than empty.
        AccountChangeEvent e2 = new AccountChangeEvent(1, 100L, "carol", 4, 5, null);
        AccountChangeEventsResponse response = new AccountChangeEventsResponse(2, List.of(e1, e2));
        AccountChangeEventsResponse back = AccountChangeEventsResponse.CREATOR.createFromParcel(written(response));
        assertEquals(2, back.version);
        assertEquals(2, back.events.size());
        AccountChangeEvent b1 = (AccountChangeEvent) back.events.get(0);
        AccountChangeEvent b2 = (AccountChangeEvent) back.events.get(1);
        assertEquals(99L, b1.eventId);
        assertEquals("bob", b1.accountName);
        assertEquals(2, b1.eventType);
        assertEquals(3, b1.eventIndex);
        assertEquals("renamed", b1.eventData);
        assertEquals("carol", b2.accountName);
        assertNull(b2.eventData);
    }

    @Test
    public void accountBuiltFromNameOnlyWhenNameGiven() {
        // Only a non-empty name yields an Account, typed com.google; an empty name leaves it null.
        assertEquals(new Account("dave", "com.google"), new AccountRequest(1, 0, "dave", null).account);
        assertNull(new AccountRequest(1, 0, "", null).account);
        // The Account derived from the name is also present after reading back.
        AccountRequest r = AccountRequest.CREATOR.createFromParcel(written(new AccountRequest(1, 0, "erin", null)));
        assertEquals(new Account("erin", "com.google"), r.account);
    }

    @Test
    public void unknownFieldsSkippedAndForeignParcelsRefused() {
        Parcel parcel = Parcel.obtain();
        // A hand-built parcel puts an id-42 string between ids 1 and 2; the reader must skip it by
        // its size so that id 2 still reads as 8.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeString(parcel, 42, "unknown field", false);
        SafeParcelWriter.writeInt(parcel, 2, 8);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        AccountRequest r = AccountRequest.CREATOR.createFromParcel(parcel);
        assertEquals(3, r.version);
        assertEquals(8, r.eventType);

        Parcel foreign = Parcel.obtain();
        // The low half of the first int is not the object header id, so reading must fail instead
        // of guessing.
        foreign.writeInt(7);
        foreign.writeInt(0);
        foreign.setDataPosition(0);
        assertThrows(IllegalArgumentException.class, () -> AccountChangeEvent.CREATOR.createFromParcel(foreign));
    }

    @Test
    public void authScopesAreTaggedAuth() {
        // AuthScopes.of tags the scope Auth and keeps the scopes in order.
        auth.AuthScope scope = AuthScopes.of("a", "b");
        assertEquals("Auth", scope.tag);
        assertArrayEquals(new String[] { "a", "b" }, scope.scopes);
    }
}
