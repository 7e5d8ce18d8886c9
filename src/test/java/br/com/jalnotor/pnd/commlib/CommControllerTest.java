/*
 * Robolectric tests that drive CommController through its listener. Each callback lands in a
 * blocking queue, and the helpers wait up to 2 s for the next state change or the next received
 * bytes, so the assertions check the order in which connect, data, disconnect and error are
 * reported. The tests cover the dummy link with auto-reconnect, Bluetooth opens that fail against
 * a disabled adapter, and a Bluetooth link whose socket streams are fed and read through
 * Robolectric shadows.
 */
package br.com.jalnotor.pnd.commlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import br.com.jalnotor.pnd.commlib.CommController.CommType;
import br.com.jalnotor.protocol.pmp.Pmp;

import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommControllerTest {

    /** Records each listener call as "connect", "disconnect", "error" or the received bytes. */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * JUnit makes a new test instance for each test, so each one starts with a fresh controller
     * and an empty queue.
     */
    private final CommController controller = new CommController(RuntimeEnvironment.getApplication(),
            new CommControllerListener() {
                @Override
                public void onConnect(CommType type) {
                    events.add("connect " + type);
                }

                @Override
                public void onDataReceived(CommData data) {
                    // Stores the received bytes themselves; the helpers tell data from state by
                    // the byte[] type.
                    events.add(data.get());
                }

                @Override
                public void onDisconnect(CommType type) {
                    events.add("disconnect " + type);
                }

                @Override
                public void onError(CommType type, CommController.CommError error) {
                    events.add("error " + error);
                }
            });

    @After
    public void tearDown() {
        // Turns auto-reconnect off before ending, so endConnection cannot start a new link after
        // the test.
        controller.setAutoReconnect(false);
        controller.endConnection();
    }

    /** Next listener call that is not received data, or null after 2 s. */
    private Object nextState() throws InterruptedException {
        Object event;
        do {
            event = events.poll(2, TimeUnit.SECONDS);
        } while (event instanceof byte[]);
        return event;
    }

    private byte[] nextData() throws InterruptedException {
        Object event;
        do {
            event = events.poll(2, TimeUnit.SECONDS);
        } while (event != null && !(event instanceof byte[]));
        return (byte[]) event;
    }

    @Test
    public void dummyLinkOpensReceivesSendsEndsAndReconnects() throws Exception {
        controller.startConnection(CommType.DUMMY);
        assertEquals("connect DUMMY", nextState());
        assertTrue(controller.isConnected());
        // On the dummy link, the first data after connect decodes as a Pmp OPEN message.
        assertEquals(Pmp.MessageType.OPEN, Pmp.decode(nextData()).getType());

        controller.sendData(new CommData(new byte[]{'$', 'x'}, 2));
        assertTrue(controller.isConnected());

        controller.endConnection();
        assertEquals("disconnect DUMMY", nextState());
        assertFalse(controller.isConnected());
        assertEquals(CommType.NONE, controller.getConnectionType());
        // Lets late events arrive and be cleared, so 200 ms of silence afterwards shows the reader
        // has stopped.
        Thread.sleep(100);
        events.clear();
        assertNull("reader still running", events.poll(200, TimeUnit.MILLISECONDS));

        controller.setRetyPeriod(50);
        controller.setAutoReconnect(true);
        controller.startConnection(CommType.DUMMY);
        assertEquals("connect DUMMY", nextState());
        controller.endConnection();
        assertEquals("disconnect DUMMY", nextState());
        // With auto-reconnect on, ending the link reports a disconnect followed by a new connect,
        // and the type stays DUMMY.
        assertEquals("connect DUMMY", nextState());
        assertEquals(CommType.DUMMY, controller.getConnectionType());
    }

    @Test
    public void failedOpensAreRetriedUpToTheLimitThenTimeOut() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter disabled every open fails. The first state event must be the time-out
        // after two retries, so the failed attempts before it reach the listener as nothing else.
        shadowOf(adapter).setEnabled(false); // every open fails
        controller.setBluetoothDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        controller.setRetyPeriod(50);
        controller.setMaxRetries(2);
        controller.setAutoReconnect(true);
        controller.startConnection(CommType.BLUETOOTH);
        assertEquals("error CONNECTION_TIME_OUT", nextState());
    }

    @Test
    public void bluetoothLinkCarriesBytesAndEndsWhenTheDeviceClosesItsStream() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Robolectric hands out one socket for every RFCOMM request, so this is the driver's socket.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Bytes written here appear on the socket's input stream as if the device had sent them.
        OutputStream fromDevice = shadowOf(socket).getInputStreamFeeder();

        controller.setBluetoothDevice(device);
        controller.startConnection(CommType.BLUETOOTH);
        assertEquals("connect BLUETOOTH", nextState());

        fromDevice.write(new byte[]{'$', 'P', 'P'});
        // The controller passes the device bytes to the listener unchanged.
        assertArrayEquals(new byte[]{'$', 'P', 'P'}, nextData());
        controller.sendData(new CommData(new byte[]{1, 2, 3}, 3));
        byte[] toDevice = new byte[3];
        // The sink returns what the controller wrote to the socket's output stream.
        assertEquals(3, shadowOf(socket).getOutputStreamSink().read(toDevice));
        assertArrayEquals(new byte[]{1, 2, 3}, toDevice);

        // Closing the feeder ends the socket's input stream, which the controller reports as a
        // disconnect.
        fromDevice.close();
        assertEquals("disconnect BLUETOOTH", nextState());
        assertFalse(controller.isConnected());
    }
}
