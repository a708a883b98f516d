/*
 * Checks that MainActivity, on start, shows stored shipments in two RecyclerViews, one in-transit
 * row and one complete row, with the first row's title, entry count and formatted request time
 * read and compared.
 */
package com.solnetor.histopack.ui;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnetor.histopack.R;
import com.solnetor.histopack.TestSupport;
import com.solnetor.histopack.models.Shipment;
import com.solnetor.histopack.utils.GeneralUtilsConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void startShowsStoredShipmentsInTransitAndComplete() throws Exception {
        // A fixed request time in milliseconds, from which the expected date text is derived
        // rather than written out.
        long requestTime = 1_700_000_000_000L;
        Shipment inTransit = new Shipment("0xabc", "100001", "Bicycle", "", requestTime, "hash1", 0, 0, 1);
        // Adding entry 2 raises the count, so this row shows "Entries: 2"; the complete shipment
        // has only its first entry and shows "Entries: 1".
        inTransit.logAdditionalData(2, requestTime + 60_000, "hash2", 0, 0);
        TestSupport.insert(inTransit);
        TestSupport.insert(new Shipment("0xabc", "100002", "Piano", "", requestTime, "hash3", 0, 0, 2));

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView inTransitList = activity.findViewById(R.id.rv_shipments_in_transit);
        final RecyclerView completeList = activity.findViewById(R.id.rv_shipments_complete);
        // The lists fill asynchronously, so the test waits until each has exactly one child.
        TestSupport.idleUntil("both lists", () -> inTransitList.getChildCount() == 1 && completeList.getChildCount() == 1);

        assertRow(inTransitList, "Bicycle", "Entries: 2", requestTime);
        assertRow(completeList, "Piano", "Entries: 1", requestTime);
    }

    private static void assertRow(RecyclerView list, String title, String entries, long requestTime) {
        assertEquals(title, text(list, R.id.tv_item_shipment_title));
        assertEquals(entries, text(list, R.id.tv_item_shipment_number_of_shipment_log_events));
        // The expected date goes through the same GMT-to-local conversion and formatter from
        // GeneralUtilsConstants instead of being a fixed string.
        assertEquals(GeneralUtilsConstants.returnFormattedDateFromMillis(GeneralUtilsConstants.gmtToLocalTime(requestTime)),
                text(list, R.id.tv_item_shipment_tracking_number_request_time_formatted));
    }

    private static String text(RecyclerView list, int id) {
        // Reads only child 0, which is enough because each list holds one row.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }
}
