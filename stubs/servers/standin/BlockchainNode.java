// Stand-in for the blockchain node and the package-log contract (see contracts/PackageLogs):
// answers web3j's JSON-RPC 2.0 calls over HTTP on 127.0.0.1, used by runs and tests. Not a real
// chain: state is in memory, every accepted transaction is mined at once in its own block, and
// balances are set with the dev call "dev_setBalance" [address, hexWei].
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.web3j.abi.EventEncoder;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.FunctionReturnDecoder;
import org.web3j.abi.TypeEncoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.Utils;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Event;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.Utf8String;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Hash;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.SignedRawTransaction;
import org.web3j.crypto.TransactionDecoder;
import org.web3j.utils.Numeric;

public class BlockchainNode {

    public static final String CHAIN_ID = "1337";
    static final BigInteger FEE = BigInteger.TEN.pow(16); // the contract's fee for createPackage: 0.01 ether
    static final BigInteger BASE_FEE = BigInteger.valueOf(1_000_000_000L);
    static final BigInteger PRIORITY_FEE = BigInteger.valueOf(1_500_000_000L);
    static final int MAX_ENTRIES = 5;

    // The contract's ABI, the same shapes as the wrapper's.
    static final List<TypeReference<?>> LOG_ARGS = Arrays.<TypeReference<?>>asList(new TypeReference<Utf8String>() {},
            new TypeReference<Uint256>() {}, new TypeReference<Utf8String>() {}, new TypeReference<Utf8String>() {}, new TypeReference<Utf8String>() {});
    static final List<TypeReference<?>> TIME_ARGS = Arrays.<TypeReference<?>>asList(new TypeReference<Utf8String>() {}, new TypeReference<Uint256>() {});
    static final String SEL_FEE = selector("getFeePaymentAmount");
    static final String SEL_CREATE = selector("createPackage", new Utf8String(""), new Uint256(0), new Utf8String(""), new Utf8String(""), new Utf8String(""));
    static final String SEL_LOG = selector("logAdditionalData", new Utf8String(""), new Uint256(0), new Utf8String(""), new Utf8String(""), new Utf8String(""));
    static final String SEL_TIME = selector("getlogEntryRequestTime", new Utf8String(""), new Uint256(0));
    static final Event NEW_PACKAGE = new Event("NewPackage",
            Arrays.<TypeReference<?>>asList(new TypeReference<Address>(true) {}, new TypeReference<Uint256>() {}, new TypeReference<Utf8String>() {}));
    static final Event UPDATED_PACKAGE = new Event("UpdatedPackage",
            Arrays.<TypeReference<?>>asList(new TypeReference<Address>(true) {}, new TypeReference<Uint256>() {}, new TypeReference<Uint256>() {}));

    static class Entry {
        final long requestTime; // seconds
        final String photoHash, latitude, longitude;

        Entry(long requestTime, String photoHash, String latitude, String longitude) {
            this.requestTime = requestTime;
            this.photoHash = photoHash;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    static class PackageLog {
        final String owner, title;
        final List<Entry> entries = new ArrayList<>();

        PackageLog(String owner, String title) {
            this.owner = owner;
            this.title = title;
        }
    }

    /** A refused call or transaction, answered as a JSON-RPC error. */
    static class RpcError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final ObjectMapper json = new ObjectMapper();
    private final HttpServer server;
    private final Map<String, BigInteger> balances = new HashMap<>();
    private final Map<String, BigInteger> nonces = new HashMap<>();
    private final Map<String, PackageLog> packages = new HashMap<>();
    private final Map<String, ObjectNode> receipts = new HashMap<>();
    private long blockNumber = 1;
    private long lastTrackingNumber = 100000;

    private BlockchainNode(HttpServer server) {
        this.server = server;
    }

    /** Starts the node on 127.0.0.1 at the given port (0 = any free port). */
    public static BlockchainNode start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BlockchainNode node = new BlockchainNode(server);
        server.createContext("/", node::handle);
        server.start();
        return node;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonNode request = json.readTree(exchange.getRequestBody());
        ObjectNode response = json.createObjectNode();
        response.put("jsonrpc", "2.0");
        response.set("id", request.get("id"));
        try {
            response.set("result", dispatch(request.path("method").asText(), request.path("params")));
        } catch (RpcError e) {
            response.putObject("error").put("code", e.code).put("message", e.getMessage());
        } catch (RuntimeException e) {
            response.putObject("error").put("code", -32602).put("message", "invalid params: " + e);
        }
        Http.send(exchange, 200, "application/json", json.writeValueAsBytes(response));
    }

    private synchronized JsonNode dispatch(String method, JsonNode params) throws RpcError {
        switch (method) {
            case "web3_clientVersion":
                return text("Histopack-standin-node/1.0");
            case "net_version":
                return text(CHAIN_ID);
            case "eth_getBlockByNumber":
                // Any block number or tag gives the newest block, always with an empty transaction
                // list, whereas a real node returns the block asked for, with its transactions.
                return block();
            case "eth_maxPriorityFeePerGas":
                return quantity(PRIORITY_FEE);
            case "eth_getBalance":
                // The block tag is ignored and the balance is always the current one, where a real
                // node can answer for past blocks.
                return quantity(balanceOf(key(params.get(0).asText())));
            case "eth_getTransactionCount":
                return quantity(nonces.getOrDefault(key(params.get(0).asText()), BigInteger.ZERO));
            case "eth_call":
                JsonNode call = params.get(0);
                // The target address and block tag are ignored, so a call to any address reaches
                // the two read functions; a real node runs the code stored at that address.
                return text(call(call.has("data") ? call.get("data").asText() : call.path("input").asText()));
            case "eth_sendRawTransaction":
                return text(sendRawTransaction(params.get(0).asText()));
            case "eth_getTransactionReceipt":
                return receipts.get(params.get(0).asText().toLowerCase());
            case "dev_setBalance":
                balances.put(key(params.get(0).asText()), Numeric.decodeQuantity(params.get(1).asText()));
                return json.getNodeFactory().booleanNode(true);
            default:
                throw new RpcError(-32601, "the method " + method + " does not exist/is not available");
        }
    }

    private String call(String data) throws RpcError {
        String input = Numeric.cleanHexPrefix(data);
        String selector = input.length() >= 8 ? input.substring(0, 8) : input;
        if (selector.equals(SEL_FEE)) {
            return abi(new Uint256(FEE));
        } else if (selector.equals(SEL_TIME)) {
            List<Type> args = decode(input, TIME_ARGS);
            PackageLog p = packages.get((String) args.get(0).getValue());
            int entry = ((BigInteger) args.get(1).getValue()).intValue();
            long time = p != null && entry >= 1 && entry <= p.entries.size() ? p.entries.get(entry - 1).requestTime : 0;
            return abi(new Uint256(time));
        }
        throw new RpcError(3, "execution reverted: unknown function");
    }

    private String sendRawTransaction(String raw) throws RpcError {
        RawTransaction tx = TransactionDecoder.decode(raw);
        String from;
        try {
            from = key(((SignedRawTransaction) tx).getFrom());
        } catch (Exception e) {
            throw new RpcError(-32000, "invalid sender: " + e.getMessage());
        }
        BigInteger nonce = nonces.getOrDefault(from, BigInteger.ZERO);
        // Only the nonce is checked. A real node also rejects transactions whose chain ID, gas
        // limit or fee caps don't fit, and none of these are looked at here.
        if (!tx.getNonce().equals(nonce)) {
            throw new RpcError(-32000, "invalid nonce: expected " + nonce + ", got " + tx.getNonce());
        }
        BigInteger value = tx.getValue() == null ? BigInteger.ZERO : tx.getValue();
        String input = Numeric.cleanHexPrefix(tx.getData() == null ? "" : tx.getData());
        String selector = input.length() >= 8 ? input.substring(0, 8) : input;
        long now = System.currentTimeMillis() / 1000;
        ObjectNode log;
        if (selector.equals(SEL_CREATE)) {
            List<Type> args = decode(input, LOG_ARGS);
            if (value.compareTo(FEE) < 0) {
                throw new RpcError(3, "execution reverted: payment below the fee of " + FEE + " wei");
            }
            if (balanceOf(from).compareTo(value) < 0) {
                throw new RpcError(-32000, "insufficient funds for transfer");
            }
            // Only the value is taken from the sender: no gas is charged and no account is
            // credited. A real chain debits gas fees and credits the recipient.
            balances.put(from, balanceOf(from).subtract(value));
            String trackingNumber = String.valueOf(++lastTrackingNumber);
            PackageLog p = new PackageLog(from, (String) args.get(0).getValue());
            p.entries.add(entry(now, args));
            packages.put(trackingNumber, p);
            log = log(NEW_PACKAGE, from, new Uint256((BigInteger) args.get(1).getValue()), new Utf8String(trackingNumber));
        } else if (selector.equals(SEL_LOG)) {
            List<Type> args = decode(input, LOG_ARGS);
            PackageLog p = packages.get((String) args.get(0).getValue());
            if (p == null) {
                throw new RpcError(3, "execution reverted: no such package");
            }
            if (!p.owner.equals(from)) {
                throw new RpcError(3, "execution reverted: not the package owner");
            }
            if (p.entries.size() >= MAX_ENTRIES) {
                throw new RpcError(3, "execution reverted: the package already has " + MAX_ENTRIES + " entries");
            }
            if (value.signum() > 0) {
                throw new RpcError(3, "execution reverted: function is not payable");
            }
            p.entries.add(entry(now, args));
            log = log(UPDATED_PACKAGE, from, new Uint256((BigInteger) args.get(1).getValue()), new Uint256(p.entries.size()));
        } else {
            throw new RpcError(3, "execution reverted: unknown function");
        }

        nonces.put(from, nonce.add(BigInteger.ONE));
        blockNumber++;
        String txHash = Hash.sha3(raw).toLowerCase();
        String to = tx.getTo();
        log.put("address", to).put("transactionHash", txHash).put("transactionIndex", "0x0").put("logIndex", "0x0")
                .put("blockNumber", Numeric.encodeQuantity(BigInteger.valueOf(blockNumber))).put("blockHash", blockHash(blockNumber)).put("removed", false);
        ObjectNode receipt = json.createObjectNode();
        // Gas used is a fixed figure and the bloom filter is all zeros, where a real receipt
        // reports the gas actually spent and a bloom built from its logs.
        receipt.put("transactionHash", txHash).put("transactionIndex", "0x0")
                .put("blockNumber", Numeric.encodeQuantity(BigInteger.valueOf(blockNumber))).put("blockHash", blockHash(blockNumber))
                .put("from", from).put("to", to).put("gasUsed", "0x30d40").put("cumulativeGasUsed", "0x30d40")
                .put("effectiveGasPrice", quantity(BASE_FEE.add(PRIORITY_FEE)).asText()).put("status", "0x1").put("type", "0x2")
                .put("logsBloom", "0x" + new String(new char[512]).replace('\0', '0'))
                .putNull("contractAddress");
        receipt.putArray("logs").add(log);
        receipts.put(txHash, receipt);
        return txHash;
    }

    private ObjectNode block() {
        BigInteger number = BigInteger.valueOf(blockNumber);
        ObjectNode b = json.createObjectNode();
        // The timestamp is read from the wall clock on each call, so the same block shows a new
        // time on every request, unlike a real node, whose block timestamps are fixed.
        b.put("number", Numeric.encodeQuantity(number)).put("hash", blockHash(blockNumber)).put("parentHash", blockHash(blockNumber - 1))
                .put("timestamp", Numeric.encodeQuantity(BigInteger.valueOf(System.currentTimeMillis() / 1000)))
                .put("baseFeePerGas", Numeric.encodeQuantity(BASE_FEE)).put("gasLimit", "0x1c9c380").put("gasUsed", "0x0")
                .put("difficulty", "0x0").put("totalDifficulty", "0x0").put("miner", "0x0000000000000000000000000000000000000000")
                .put("extraData", "0x").put("size", "0x0").put("nonce", "0x0000000000000000");
        b.putArray("transactions");
        b.putArray("uncles");
        return b;
    }

    private static Entry entry(long now, List<Type> args) {
        return new Entry(now, (String) args.get(2).getValue(), (String) args.get(3).getValue(), (String) args.get(4).getValue());
    }

    /** An event log: topic0 is the event signature, then the indexed sender; data holds the rest. */
    private ObjectNode log(Event event, String sender, Type... nonIndexed) {
        ObjectNode log = json.createObjectNode();
        log.putArray("topics").add(EventEncoder.encode(event)).add("0x" + TypeEncoder.encode(new Address(sender)));
        log.put("data", abi(nonIndexed));
        return log;
    }

    private BigInteger balanceOf(String address) {
        return balances.getOrDefault(address, BigInteger.ZERO);
    }

    private JsonNode text(String s) {
        return json.getNodeFactory().textNode(s);
    }

    private JsonNode quantity(BigInteger n) {
        return text(Numeric.encodeQuantity(n));
    }

    private static String key(String address) {
        return Numeric.prependHexPrefix(address).toLowerCase();
    }

    private static String blockHash(long number) {
        return Hash.sha3String("block " + number);
    }

    private static String selector(String name, Type... args) {
        return FunctionEncoder.encode(new Function(name, Arrays.asList(args), new ArrayList<>())).substring(2, 10);
    }

    private static List<Type> decode(String input, List<TypeReference<?>> types) {
        return FunctionReturnDecoder.decode(input.substring(8), Utils.convert(types));
    }

    private static String abi(Type... values) {
        return "0x" + FunctionEncoder.encodeConstructor(Arrays.asList(values));
    }
}
