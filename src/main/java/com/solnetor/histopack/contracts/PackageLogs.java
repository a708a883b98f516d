/*
 * Wraps the package-log contract for web3j: each call method encodes its Solidity function as ABI
 * types and hands it to Contract. Contract then either makes a read-only call that returns one
 * uint256 as a BigInteger, or sends a transaction through the TransactionManager and returns the
 * mined receipt. Instances come from load. load passes no bytecode and keeps the address
 * unresolved, so the wrapper only talks to a contract already deployed there. The two static event
 * readers pick NewPackage and UpdatedPackage logs out of a receipt, using the Event descriptors
 * below, and copy them into plain response objects.
 */
package com.solnetor.histopack.contracts;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Event;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.Utf8String;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.RemoteFunctionCall;
import org.web3j.protocol.core.methods.response.BaseEventResponse;
import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.tx.Contract;
import org.web3j.tx.TransactionManager;
import org.web3j.tx.gas.ContractGasProvider;

/**
 * Hand-written web3j wrapper of the package-log contract, in the style of web3j's generated
 * wrappers. ABI:
 * <pre>
 * function getFeePaymentAmount() view returns (uint256)
 * function createPackage(string title, uint256 clientTimestamp, string photoHash, string latitude, string longitude) payable
 * function logAdditionalData(string trackingNumber, uint256 clientTimestamp, string photoHash, string latitude, string longitude)
 * function getlogEntryRequestTime(string trackingNumber, uint256 entry) view returns (uint256)
 * event NewPackage(address indexed sender, uint256 clientTimestamp, string newTrackingNumber)
 * event UpdatedPackage(address indexed sender, uint256 clientTimestamp, uint256 numPackageLogEvents)
 * </pre>
 */
public class PackageLogs extends Contract {

    /**
     * The first parameter is marked indexed, so the sender sits in a log topic; the timestamp and
     * the tracking number are the non-indexed values, in that order.
     */
    public static final Event NEWPACKAGE_EVENT = new Event("NewPackage",
            Arrays.<TypeReference<?>>asList(new TypeReference<Address>(true) {}, new TypeReference<Uint256>() {}, new TypeReference<Utf8String>() {}));

    /**
     * The event's topic hash is built from the name and these types, so they must match the
     * contract's declaration or no log of this kind is picked out of a receipt.
     */
    public static final Event UPDATEDPACKAGE_EVENT = new Event("UpdatedPackage",
            Arrays.<TypeReference<?>>asList(new TypeReference<Address>(true) {}, new TypeReference<Uint256>() {}, new TypeReference<Uint256>() {}));

    /**
     * BIN_NOT_PROVIDED leaves the wrapper without bytecode, so it can't deploy the contract;
     * callers go through load.
     */
    protected PackageLogs(String contractAddress, Web3j web3j, TransactionManager transactionManager, ContractGasProvider contractGasProvider) {
        super(BIN_NOT_PROVIDED, contractAddress, web3j, transactionManager, contractGasProvider);
    }

    /** Keeps the address exactly as given; web3j would otherwise resolve a non-hex address as an ENS name. */
    @Override
    protected String resolveContractAddress(String contractAddress) {
        return contractAddress;
    }

    /**
     * A view call with no arguments: executeRemoteCallSingleValueReturn sends an eth_call and
     * unwraps the single Uint256 into a BigInteger, spending no gas.
     */
    public RemoteFunctionCall<BigInteger> getFeePaymentAmount() {
        final Function function = new Function("getFeePaymentAmount",
                Arrays.<Type>asList(),
                Arrays.<TypeReference<?>>asList(new TypeReference<Uint256>() {}));
        return executeRemoteCallSingleValueReturn(function, BigInteger.class);
    }

    /**
     * Arguments are encoded in the ABI's order; weiValue goes along as the payable amount, and the
     * receipt can be handed to getNewPackageEvents to read the new tracking number.
     */
    public RemoteFunctionCall<TransactionReceipt> createPackage(String title, BigInteger clientTimestamp, String photoHash, String latitude, String longitude, BigInteger weiValue) {
        final Function function = new Function("createPackage",
                Arrays.<Type>asList(new Utf8String(title), new Uint256(clientTimestamp), new Utf8String(photoHash), new Utf8String(latitude), new Utf8String(longitude)),
                Collections.<TypeReference<?>>emptyList());
        return executeRemoteCallTransaction(function, weiValue);
    }

    /**
     * Not payable, so this overload sends the transaction with no ether attached; its receipt
     * feeds getUpdatedPackageEvents.
     */
    public RemoteFunctionCall<TransactionReceipt> logAdditionalData(String trackingNumber, BigInteger clientTimestamp, String photoHash, String latitude, String longitude) {
        final Function function = new Function("logAdditionalData",
                Arrays.<Type>asList(new Utf8String(trackingNumber), new Uint256(clientTimestamp), new Utf8String(photoHash), new Utf8String(latitude), new Utf8String(longitude)),
                Collections.<TypeReference<?>>emptyList());
        return executeRemoteCallTransaction(function);
    }

    /**
     * Read-only; entry selects one log entry of the package by its uint256 index.
     */
    public RemoteFunctionCall<BigInteger> getlogEntryRequestTime(String trackingNumber, BigInteger entry) {
        final Function function = new Function("getlogEntryRequestTime",
                Arrays.<Type>asList(new Utf8String(trackingNumber), new Uint256(entry)),
                Arrays.<TypeReference<?>>asList(new TypeReference<Uint256>() {}));
        return executeRemoteCallSingleValueReturn(function, BigInteger.class);
    }

    /**
     * Only receipt logs whose topic matches NEWPACKAGE_EVENT come back, so a receipt without one
     * gives an empty list.
     */
    public static List<NewPackageEventResponse> getNewPackageEvents(TransactionReceipt transactionReceipt) {
        List<Contract.EventValuesWithLog> valueList = staticExtractEventParametersWithLog(NEWPACKAGE_EVENT, transactionReceipt);
        ArrayList<NewPackageEventResponse> responses = new ArrayList<NewPackageEventResponse>(valueList.size());
        for (Contract.EventValuesWithLog eventValues : valueList) {
            NewPackageEventResponse typedResponse = new NewPackageEventResponse();
            typedResponse.log = eventValues.getLog();
            // Non-indexed values keep declaration order: position 0 is the Uint256 timestamp and
            // position 1 the Utf8String, so the casts depend on that order; the indexed sender is
            // not copied.
            typedResponse.clientTimestamp = (BigInteger) eventValues.getNonIndexedValues().get(0).getValue();
            typedResponse.newTrackingNumber = (String) eventValues.getNonIndexedValues().get(1).getValue();
            responses.add(typedResponse);
        }
        return responses;
    }

    public static List<UpdatedPackageEventResponse> getUpdatedPackageEvents(TransactionReceipt transactionReceipt) {
        List<Contract.EventValuesWithLog> valueList = staticExtractEventParametersWithLog(UPDATEDPACKAGE_EVENT, transactionReceipt);
        ArrayList<UpdatedPackageEventResponse> responses = new ArrayList<UpdatedPackageEventResponse>(valueList.size());
        for (Contract.EventValuesWithLog eventValues : valueList) {
            UpdatedPackageEventResponse typedResponse = new UpdatedPackageEventResponse();
            typedResponse.log = eventValues.getLog();
            typedResponse.clientTimestamp = (BigInteger) eventValues.getNonIndexedValues().get(0).getValue();
            // Position 1 here is a Uint256, the package's count of log events after the update.
            typedResponse.numPackageLogEvents = (BigInteger) eventValues.getNonIndexedValues().get(1).getValue();
            responses.add(typedResponse);
        }
        return responses;
    }

    /**
     * No check is made that code exists at the address; a wrong address only shows when a call is
     * sent.
     */
    public static PackageLogs load(String contractAddress, Web3j web3j, TransactionManager transactionManager, ContractGasProvider contractGasProvider) {
        return new PackageLogs(contractAddress, web3j, transactionManager, contractGasProvider);
    }

    /**
     * Fields are filled by getNewPackageEvents; the raw log stays in the inherited log field.
     */
    public static class NewPackageEventResponse extends BaseEventResponse {
        public BigInteger clientTimestamp;

        public String newTrackingNumber;
    }

    public static class UpdatedPackageEventResponse extends BaseEventResponse {
        public BigInteger clientTimestamp;

        public BigInteger numPackageLogEvents;
    }
}
