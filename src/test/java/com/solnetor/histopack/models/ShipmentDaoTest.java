/*
 * Checks the shipment DAO by putting rows in through TestSupport.insert and reading them back
 * through its observable loaders with blockingFirst. Writes such as update and the deletes run
 * inside TestSupport.offMainThread. Each test takes the DAO in setUp, and tearDown calls
 * TestSupport.resetSingletons. The first test expects its first row to get id 1, so it depends on
 * each test starting with an empty table.
 */
package com.solnetor.histopack.models;

import com.solnetor.histopack.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShipmentDaoTest {

    private ShipmentDao dao;

    @Before
    public void setUp() {
        dao = TestSupport.database().ShipmentDao();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Builds a row with a fixed sender, a title and photo hash made from the label, latitude 1.5
     * and longitude 2.5. Label "1" gives title "title 1" and hash "hash1"; the last argument is
     * the status.
     */
    private static Shipment shipment(String label, long requestTime, int status) {
        return new Shipment("0xabc", label, "title " + label, "notes", requestTime, "hash" + label, 1.5, 2.5, status);
    }

    private static List<String> labels(List<Shipment> shipments) {
        List<String> labels = new ArrayList<>();
        for (Shipment shipment : shipments) {
            labels.add(shipment.getShipmentLabelId());
        }
        return labels;
    }

    @Test
    public void insertStoresEveryFieldAndTheLoadsSplitByStatusNewestFirst() throws Exception {
        // The tests treat status 1 as in transit and 2 as complete. Status 0 (label "4") should
        // appear only in the full list.
        Shipment full = shipment("1", 1000, 1);
        // Fills entry 5 and raises the entry count to 5 while entries 2 to 4 stay unset, which is
        // why hash 3 reads back as an empty string below.
        full.logAdditionalData(5, 5000, "hash5", 9.5, -9.5);
        TestSupport.insert(full);
        TestSupport.insert(shipment("2", 3000, 1));
        TestSupport.insert(shipment("3", 2000, 2));
        TestSupport.insert(shipment("4", 4000, 0));

        // The expected order comes from request time, newest first: 4000, 3000, 2000, 1000 gives
        // "4", "2", "3", "1".
        assertEquals(List.of("4", "2", "3", "1"), labels(dao.loadAllShipments().blockingFirst()));
        assertEquals(List.of("2", "1"), labels(dao.loadShipmentsInTransit().blockingFirst()));
        assertEquals(List.of("3"), labels(dao.loadShipmentsComplete().blockingFirst()));

        Shipment stored = dao.loadShipmentByLabelId("1").blockingFirst();
        assertEquals(1, stored.getId());
        assertEquals("title 1", stored.getShipmentTitle());
        assertEquals(5, stored.getNumShipmentLogEvents());
        assertEquals(1000, stored.getLogEntryRequestTime1());
        assertEquals("hash1", stored.getPhotoIpfsHash1());
        assertEquals(1.5, stored.getLatitude1(), 0);
        assertEquals(5000, stored.getLogEntryRequestTime5());
        assertEquals("hash5", stored.getPhotoIpfsHash5());
        assertEquals(-9.5, stored.getLongitude5(), 0);
        assertEquals("", stored.getPhotoIpfsHash3());
    }

    @Test
    public void updateAndTheDeletesChangeOnlyTheirRows() throws Exception {
        TestSupport.insert(shipment("1", 1000, 1));
        TestSupport.insert(shipment("2", 2000, 1));
        // A second row with label "2" is inserted, so the label-based delete below must remove
        // both rows and report 2.
        TestSupport.insert(shipment("2", 2500, 1));
        TestSupport.insert(shipment("3", 3000, 1));

        Shipment first = dao.loadShipmentByLabelId("1").blockingFirst();
        first.setShipmentStatus(2);
        first.logAdditionalData(2, 1100, "hashB", 3, 4);
        // The update and the delete run in one off-main-thread call, which returns the lambda's
        // value, the number of deleted rows.
        int deleted = TestSupport.offMainThread(() -> {
            dao.updateShipment(first);
            return dao.deleteShipmentByLabelId("2");
        });
        assertEquals(2, deleted);
        // Only row "1" has status 2 after the update, so the first complete row must be it, now
        // with its new entry-2 hash.
        Shipment updated = dao.loadShipmentsComplete().blockingFirst().get(0);
        assertEquals("1", updated.getShipmentLabelId());
        assertEquals("hashB", updated.getPhotoIpfsHash2());
        assertEquals(List.of("3"), labels(dao.loadShipmentsInTransit().blockingFirst()));

        TestSupport.offMainThread(() -> {
            // Deletes by passing the loaded entity, unlike the label-based delete above.
            dao.deleteShipment(dao.loadShipmentByLabelId("3").blockingFirst());
            return null;
        });
        assertEquals(List.of("1"), labels(dao.loadAllShipments().blockingFirst()));

        TestSupport.offMainThread(() -> {
            dao.deleteAllShipments();
            return null;
        });
        assertEquals(0, dao.loadAllShipments().blockingFirst().size());
    }
}
