/*
 * Holds one shipment row with up to five fixed log-entry slots, where each slot is a request time,
 * a photo IPFS hash and a latitude/longitude pair, and fields suffixed 1 to 5 belong to the same
 * slot. Room stores the object as a row of the "shipments" table, and the @Ignore on the shorter
 * constructor keeps Room from considering that constructor. The shorter constructor fills slot 1
 * and blanks the rest, then logAdditionalData fills a later slot and moves the event count. To
 * pass the object between Android components, writeToParcel and the Parcel constructor write and
 * read the fields in one shared order.
 */
package com.solnetor.histopack.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.solnetor.histopack.utils.GeneralUtilsConstants;

@Entity (tableName = "shipments")
public class Shipment implements Parcelable{

    //Variables for app database creation
    @PrimaryKey(autoGenerate = true)
    @NonNull
    @ColumnInfo(name = "id")
    private int id;

    // @NonNull on a field makes Room declare the column NOT NULL, so inserting a row with any of
    // these String fields left null fails at the database.
    @NonNull
    @ColumnInfo(name = "shipperEthereumAddress")
    private String shipperEthereumAddress;

    // The primary key is the generated id, not this label, yet the DAO sorts, looks up and deletes
    // rows by label, and no unique index is declared on it here.
    @NonNull
    @ColumnInfo(name = "shipmentLabelId")
    private String shipmentLabelId;

    @NonNull
    @ColumnInfo(name = "shipmentTitle")
    private String shipmentTitle;

    @NonNull
    @ColumnInfo(name = "shipmentNotes")
    private String shipmentNotes;

    // The DAO's in-transit and complete queries each select fixed values of this column, so a row
    // with any other value is returned only by loadAllShipments.
    @NonNull
    @ColumnInfo(name = "shipmentStatus")
    private int shipmentStatus;

    // This holds the number of the highest slot most recently written rather than a running count,
    // because logAdditionalData sets it to the slot number it writes.
    @NonNull
    @ColumnInfo(name = "numShipmentLogEvents")
    private int numShipmentLogEvents;

    // The shorter constructor sets this to 1; after that, only the setter or the full constructor
    // changes it.
    @NonNull
    @ColumnInfo(name = "contractVersionNum")
    private int contractVersionNum;

    // Slot 1 is the one the shorter constructor fills, and getTrackingNumberRequestTimeFormatted
    // reads its time.
    @NonNull
    @ColumnInfo(name = "logEntryRequestTime1")
    private long logEntryRequestTime1;

    @NonNull
    @ColumnInfo(name = "photoIpfsHash1")
    private String photoIpfsHash1;

    @NonNull
    @ColumnInfo(name = "latitude1")
    private double latitude1;

    @NonNull
    @ColumnInfo(name = "longitude1")
    private double longitude1;

    // Slots 2 to 5 repeat slot 1's four fields. An unfilled slot holds a time of 0, an empty hash
    // and coordinates of 0.
    @NonNull
    @ColumnInfo(name = "logEntryRequestTime2")
    private long logEntryRequestTime2;

    @NonNull
    @ColumnInfo(name = "photoIpfsHash2")
    private String photoIpfsHash2;

    @NonNull
    @ColumnInfo(name = "latitude2")
    private double latitude2;

    @NonNull
    @ColumnInfo(name = "longitude2")
    private double longitude2;

    @NonNull
    @ColumnInfo(name = "logEntryRequestTime3")
    private long logEntryRequestTime3;

    @NonNull
    @ColumnInfo(name = "photoIpfsHash3")
    private String photoIpfsHash3;

    @NonNull
    @ColumnInfo(name = "latitude3")
    private double latitude3;

    @NonNull
    @ColumnInfo(name = "longitude3")
    private double longitude3;

    @NonNull
    @ColumnInfo(name = "logEntryRequestTime4")
    private long logEntryRequestTime4;

    @NonNull
    @ColumnInfo(name = "photoIpfsHash4")
    private String photoIpfsHash4;

    @NonNull
    @ColumnInfo(name = "latitude4")
    private double latitude4;

    @NonNull
    @ColumnInfo(name = "longitude4")
    private double longitude4;

    @NonNull
    @ColumnInfo(name = "logEntryRequestTime5")
    private long logEntryRequestTime5;

    @NonNull
    @ColumnInfo(name = "photoIpfsHash5")
    private String photoIpfsHash5;

    @NonNull
    @ColumnInfo(name = "latitude5")
    private double latitude5;

    @NonNull
    @ColumnInfo(name = "longitude5")
    private double longitude5;

    // Android uses this Parcelable creator to rebuild objects: createFromParcel delegates to the
    // protected Parcel constructor, and newArray only allocates an empty array of the requested
    // size.
    public static final Creator<Shipment> CREATOR = new Creator<Shipment>() {
        @Override
        public Shipment createFromParcel(Parcel in) {
            return new Shipment(in);
        }

        @Override
        public Shipment[] newArray(int size) {
            return new Shipment[size];
        }
    };

    // The no-argument constructor leaves every String null and every number 0, so all NOT NULL
    // String columns must be set through setters before inserting.
    public Shipment() {}

    /**
     * Shipment constructor with a full set of fields from the start
     */
    public Shipment(String shipperEthereumAddress, String shipmentLabelId, String shipmentTitle, String shipmentNotes, int shipmentStatus, int numShipmentLogEvents, int contractVersionNum, long logEntryRequestTime1, String photoIpfsHash1, double latitude1, double longitude1, long logEntryRequestTime2, String photoIpfsHash2, double latitude2, double longitude2, long logEntryRequestTime3, String photoIpfsHash3, double latitude3, double longitude3, long logEntryRequestTime4, String photoIpfsHash4, double latitude4, double longitude4, long logEntryRequestTime5, String photoIpfsHash5, double latitude5, double longitude5) {
        // The full constructor never assigns id, so it stays 0, and with autoGenerate Room treats
        // 0 as unset and assigns a key on insert. Every slot value is copied as given, so null
        // hashes here would break the NOT NULL columns.
        this.shipperEthereumAddress = shipperEthereumAddress;
        this.shipmentLabelId = shipmentLabelId;
        this.shipmentTitle = shipmentTitle;
        this.shipmentNotes = shipmentNotes;
        this.shipmentStatus = shipmentStatus;
        this.numShipmentLogEvents = numShipmentLogEvents;
        this.contractVersionNum = contractVersionNum;
        this.logEntryRequestTime1 = logEntryRequestTime1;
        this.photoIpfsHash1 = photoIpfsHash1;
        this.latitude1 = latitude1;
        this.longitude1 = longitude1;
        this.logEntryRequestTime2 = logEntryRequestTime2;
        this.photoIpfsHash2 = photoIpfsHash2;
        this.latitude2 = latitude2;
        this.longitude2 = longitude2;
        this.logEntryRequestTime3 = logEntryRequestTime3;
        this.photoIpfsHash3 = photoIpfsHash3;
        this.latitude3 = latitude3;
        this.longitude3 = longitude3;
        this.logEntryRequestTime4 = logEntryRequestTime4;
        this.photoIpfsHash4 = photoIpfsHash4;
        this.latitude4 = latitude4;
        this.longitude4 = longitude4;
        this.logEntryRequestTime5 = logEntryRequestTime5;
        this.photoIpfsHash5 = photoIpfsHash5;
        this.latitude5 = latitude5;
        this.longitude5 = longitude5;
    }

    /**
     * Creates a shipment with only the first log entry filled in; entries 2 to 5 start empty
     */
    @Ignore
    public Shipment(String shipperEthereumAddress, String shipmentLabelId, String shipmentTitle, String shipmentNotes, long currLogEntryRequestTime, String currPhotoIpfsHash, double currLatitude, double currLongitude, int currShipmentStatus) {
        // The shorter constructor takes the current entry's data and status, and it also leaves id
        // at 0.
        this.shipperEthereumAddress = shipperEthereumAddress;
        this.shipmentLabelId = shipmentLabelId;
        this.shipmentTitle = shipmentTitle;
        this.shipmentNotes = shipmentNotes;
        this.shipmentStatus = currShipmentStatus;
        // The event count and contract version are fixed at 1 whatever the caller passes, which
        // matches slot 1 being the only filled slot.
        this.numShipmentLogEvents = 1;
        this.contractVersionNum = 1;
        this.logEntryRequestTime1 = currLogEntryRequestTime;
        this.photoIpfsHash1 = currPhotoIpfsHash;
        this.latitude1 = currLatitude;
        this.longitude1 = currLongitude;

        // Blank slots use "" rather than null so the NOT NULL hash columns accept the row. A time
        // of 0 together with an empty hash is how an unfilled slot looks to other code.
        this.logEntryRequestTime2 = 0;
        this.photoIpfsHash2 = "";
        this.latitude2 = 0;
        this.longitude2 = 0;

        this.logEntryRequestTime3 = 0;
        this.photoIpfsHash3 = "";
        this.latitude3 = 0;
        this.longitude3 = 0;

        this.logEntryRequestTime4 = 0;
        this.photoIpfsHash4 = "";
        this.latitude4 = 0;
        this.longitude4 = 0;

        this.logEntryRequestTime5 = 0;
        this.photoIpfsHash5 = "";
        this.latitude5 = 0;
        this.longitude5 = 0;
    }

    // Fields are read in exactly the order writeToParcel writes them, because a Parcel carries no
    // field names. Adding, removing or reordering a field in one method without the other shifts
    // every later read. For example, reading a long where an int was written corrupts everything
    // that follows.
    protected Shipment(Parcel in) {
        // The id is carried across too, so an unparceled copy still matches its database row when
        // passed to updateShipment or deleteShipment.
        id = in.readInt();
        shipperEthereumAddress = in.readString();
        shipmentLabelId = in.readString();
        shipmentTitle = in.readString();
        shipmentNotes = in.readString();
        shipmentStatus = in.readInt();
        numShipmentLogEvents = in.readInt();
        contractVersionNum = in.readInt();
        logEntryRequestTime1 = in.readLong();
        photoIpfsHash1 = in.readString();
        latitude1 = in.readDouble();
        longitude1 = in.readDouble();
        logEntryRequestTime2 = in.readLong();
        photoIpfsHash2 = in.readString();
        latitude2 = in.readDouble();
        longitude2 = in.readDouble();
        logEntryRequestTime3 = in.readLong();
        photoIpfsHash3 = in.readString();
        latitude3 = in.readDouble();
        longitude3 = in.readDouble();
        logEntryRequestTime4 = in.readLong();
        photoIpfsHash4 = in.readString();
        latitude4 = in.readDouble();
        longitude4 = in.readDouble();
        logEntryRequestTime5 = in.readLong();
        photoIpfsHash5 = in.readString();
        latitude5 = in.readDouble();
        longitude5 = in.readDouble();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShipperEthereumAddress() {
        return shipperEthereumAddress;
    }

    public void setShipperEthereumAddress(String shipperEthereumAddress) {
        this.shipperEthereumAddress = shipperEthereumAddress;
    }

    public String getShipmentLabelId() {
        return shipmentLabelId;
    }

    public void setShipmentLabelId(String shipmentLabelId) {
        this.shipmentLabelId = shipmentLabelId;
    }

    public String getShipmentTitle() {
        return shipmentTitle;
    }

    public void setShipmentTitle(String shipmentTitle) {
        this.shipmentTitle = shipmentTitle;
    }

    public String getShipmentNotes() {
        return shipmentNotes;
    }

    public void setShipmentNotes(String shipmentNotes) {
        this.shipmentNotes = shipmentNotes;
    }

    public int getShipmentStatus() {
        return shipmentStatus;
    }

    public void setShipmentStatus(int shipmentStatus) {
        this.shipmentStatus = shipmentStatus;
    }

    public int getNumShipmentLogEvents() {
        return numShipmentLogEvents;
    }

    public void setNumShipmentLogEvents(int numShipmentLogEvents) {
        this.numShipmentLogEvents = numShipmentLogEvents;
    }

    public int getContractVersionNum() {
        return contractVersionNum;
    }

    public void setContractVersionNum(int contractVersionNum) {
        this.contractVersionNum = contractVersionNum;
    }

    public long getLogEntryRequestTime1() {
        return logEntryRequestTime1;
    }

    public void setLogEntryRequestTime1(long logEntryRequestTime1) {
        this.logEntryRequestTime1 = logEntryRequestTime1;
    }

    public String getPhotoIpfsHash1() {
        return photoIpfsHash1;
    }

    public void setPhotoIpfsHash1(String photoIpfsHash1) {
        this.photoIpfsHash1 = photoIpfsHash1;
    }

    public double getLatitude1() {
        return latitude1;
    }

    public void setLatitude1(double latitude1) {
        this.latitude1 = latitude1;
    }

    public double getLongitude1() {
        return longitude1;
    }

    public void setLongitude1(double longitude1) {
        this.longitude1 = longitude1;
    }

    public long getLogEntryRequestTime2() {
        return logEntryRequestTime2;
    }

    public void setLogEntryRequestTime2(long logEntryRequestTime2) {
        this.logEntryRequestTime2 = logEntryRequestTime2;
    }

    public String getPhotoIpfsHash2() {
        return photoIpfsHash2;
    }

    public void setPhotoIpfsHash2(String photoIpfsHash2) {
        this.photoIpfsHash2 = photoIpfsHash2;
    }

    public double getLatitude2() {
        return latitude2;
    }

    public void setLatitude2(double latitude2) {
        this.latitude2 = latitude2;
    }

    public double getLongitude2() {
        return longitude2;
    }

    public void setLongitude2(double longitude2) {
        this.longitude2 = longitude2;
    }

    public long getLogEntryRequestTime3() {
        return logEntryRequestTime3;
    }

    public void setLogEntryRequestTime3(long logEntryRequestTime3) {
        this.logEntryRequestTime3 = logEntryRequestTime3;
    }

    public String getPhotoIpfsHash3() {
        return photoIpfsHash3;
    }

    public void setPhotoIpfsHash3(String photoIpfsHash3) {
        this.photoIpfsHash3 = photoIpfsHash3;
    }

    public double getLatitude3() {
        return latitude3;
    }

    public void setLatitude3(double latitude3) {
        this.latitude3 = latitude3;
    }

    public double getLongitude3() {
        return longitude3;
    }

    public void setLongitude3(double longitude3) {
        this.longitude3 = longitude3;
    }

    public long getLogEntryRequestTime4() {
        return logEntryRequestTime4;
    }

    public void setLogEntryRequestTime4(long logEntryRequestTime4) {
        this.logEntryRequestTime4 = logEntryRequestTime4;
    }

    public String getPhotoIpfsHash4() {
        return photoIpfsHash4;
    }

    public void setPhotoIpfsHash4(String photoIpfsHash4) {
        this.photoIpfsHash4 = photoIpfsHash4;
    }

    public double getLatitude4() {
        return latitude4;
    }

    public void setLatitude4(double latitude4) {
        this.latitude4 = latitude4;
    }

    public double getLongitude4() {
        return longitude4;
    }

    public void setLongitude4(double longitude4) {
        this.longitude4 = longitude4;
    }

    public long getLogEntryRequestTime5() {
        return logEntryRequestTime5;
    }

    public void setLogEntryRequestTime5(long logEntryRequestTime5) {
        this.logEntryRequestTime5 = logEntryRequestTime5;
    }

    public String getPhotoIpfsHash5() {
        return photoIpfsHash5;
    }

    public void setPhotoIpfsHash5(String photoIpfsHash5) {
        this.photoIpfsHash5 = photoIpfsHash5;
    }

    public double getLatitude5() {
        return latitude5;
    }

    public void setLatitude5(double latitude5) {
        this.latitude5 = latitude5;
    }

    public double getLongitude5() {
        return longitude5;
    }

    public void setLongitude5(double longitude5) {
        this.longitude5 = longitude5;
    }

    // This formats only slot 1's request time. If slot 1 was never set, it passes 0 millis, and
    // what that shows is decided by GeneralUtilsConstants.
    public String getTrackingNumberRequestTimeFormatted() {
        return GeneralUtilsConstants.returnFormattedDateFromMillis(logEntryRequestTime1);
    }

    /**
     * Method to log additional data and set the event count to the logged entry number
     * @param entryToLog value (1 to 5) indicating which entry number to log; other values are ignored
     */
    public void logAdditionalData(int entryToLog, long currLogEntryRequestTime, String currPhotoIpfsHash, double currLatitude, double currLongitude){
        // An entryToLog outside 1 to 5 matches no case, so nothing changes, including the event
        // count.
        switch (entryToLog){
            case 1:
                this.setLogEntryRequestTime1(currLogEntryRequestTime);
                this.setPhotoIpfsHash1(currPhotoIpfsHash);
                this.setLatitude1(currLatitude);
                this.setLongitude1(currLongitude);
                // Each case overwrites whatever its slot held before and sets the count to its own
                // number. For example, a shipment with count 4 that logs entry 2 drops back to a
                // count of 2 while slots 3 and 4 keep their data. Logging entry 3 on a count of 1
                // jumps the count to 3, while slot 2 keeps whatever it held.
                this.setNumShipmentLogEvents(1);
                break;
            case 2:
                this.setLogEntryRequestTime2(currLogEntryRequestTime);
                this.setPhotoIpfsHash2(currPhotoIpfsHash);
                this.setLatitude2(currLatitude);
                this.setLongitude2(currLongitude);
                this.setNumShipmentLogEvents(2);
                break;
            case 3:
                this.setLogEntryRequestTime3(currLogEntryRequestTime);
                this.setPhotoIpfsHash3(currPhotoIpfsHash);
                this.setLatitude3(currLatitude);
                this.setLongitude3(currLongitude);
                this.setNumShipmentLogEvents(3);
                break;
            case 4:
                this.setLogEntryRequestTime4(currLogEntryRequestTime);
                this.setPhotoIpfsHash4(currPhotoIpfsHash);
                this.setLatitude4(currLatitude);
                this.setLongitude4(currLongitude);
                this.setNumShipmentLogEvents(4);
                break;
            case 5:
                this.setLogEntryRequestTime5(currLogEntryRequestTime);
                this.setPhotoIpfsHash5(currPhotoIpfsHash);
                this.setLatitude5(currLatitude);
                this.setLongitude5(currLongitude);
                this.setNumShipmentLogEvents(5);
                break;
        }
    }

    // The return of 0 marks that the parcel holds no file descriptors, since every field is a
    // primitive or a String.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay identical to the reads in the Parcel constructor: id, the four
        // header strings, the three ints, then slots 1 to 5, each as time, hash, latitude,
        // longitude.
        dest.writeInt(id);
        dest.writeString(shipperEthereumAddress);
        dest.writeString(shipmentLabelId);
        dest.writeString(shipmentTitle);
        dest.writeString(shipmentNotes);
        dest.writeInt(shipmentStatus);
        dest.writeInt(numShipmentLogEvents);
        dest.writeInt(contractVersionNum);
        dest.writeLong(logEntryRequestTime1);
        dest.writeString(photoIpfsHash1);
        dest.writeDouble(latitude1);
        dest.writeDouble(longitude1);
        dest.writeLong(logEntryRequestTime2);
        dest.writeString(photoIpfsHash2);
        dest.writeDouble(latitude2);
        dest.writeDouble(longitude2);
        dest.writeLong(logEntryRequestTime3);
        dest.writeString(photoIpfsHash3);
        dest.writeDouble(latitude3);
        dest.writeDouble(longitude3);
        dest.writeLong(logEntryRequestTime4);
        dest.writeString(photoIpfsHash4);
        dest.writeDouble(latitude4);
        dest.writeDouble(longitude4);
        dest.writeLong(logEntryRequestTime5);
        dest.writeString(photoIpfsHash5);
        dest.writeDouble(latitude5);
        dest.writeDouble(longitude5);
    }
}
