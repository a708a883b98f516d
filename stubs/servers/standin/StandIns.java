// Starts the stand-ins of stubs/ for runs and tests and points the app's settings at them.
package standin;

import org.web3j.protocol.core.Request;
import org.web3j.protocol.core.methods.response.BooleanResponse;
import org.web3j.protocol.http.HttpService;
import org.web3j.utils.Numeric;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Starts every stand-in of stubs/ on 127.0.0.1 and points the app's settings (Java system
 * properties) at them: the blockchain node, Pinata with its IPFS gateway, the update server and
 * the map renderer. Used by the start command and by the tests.
 */
public final class StandIns {

    public final BlockchainNode node;
    public final IpfsPinata ipfs;
    public final UpdateServer updates;
    public final MapImage map;

    private StandIns(BlockchainNode node, IpfsPinata ipfs, UpdateServer updates, MapImage map) {
        this.node = node;
        this.ipfs = ipfs;
        this.updates = updates;
        this.map = map;
    }

    /**
     * @param updateFolder the folder the update server serves (download/deployedVersion.json and
     *                     the APK it names)
     */
    public static StandIns start(Path updateFolder) throws IOException {
        StandIns standIns = new StandIns(BlockchainNode.start(0), IpfsPinata.start(0),
                UpdateServer.start(0, updateFolder), MapImage.start(0));
        System.setProperty("histopack.node.url", standIns.node.url());
        System.setProperty("histopack.pinata.url", standIns.ipfs.url());
        System.setProperty("histopack.ipfs.gateway.url", standIns.ipfs.gatewayUrl());
        System.setProperty("histopack.update.url", standIns.updates.url());
        System.setProperty("histopack.map.url", standIns.map.url());
        return standIns;
    }

    /**
     * Sets an account's balance on the node through its funding call, as dev chains have.
     */
    public void fund(String address, BigInteger wei) throws IOException {
        BooleanResponse response = new Request<>("dev_setBalance",
                Arrays.asList(address, Numeric.toHexStringWithPrefix(wei)),
                new HttpService(node.url()), BooleanResponse.class).send();
        if (response.hasError()) {
            throw new IOException(response.getError().getMessage());
        }
    }

    public void stop() {
        node.stop();
        ipfs.stop();
        updates.stop();
        map.stop();
    }
}
