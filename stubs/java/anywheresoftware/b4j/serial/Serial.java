// Replacement for the jSerial library's Serial (own code, written from the host's callers): hands on to jSerialComm.
package anywheresoftware.b4j.serial;

import anywheresoftware.b4a.objects.collections.List;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serial port. Open accepts a name as listed by ListPorts or a device path such as /dev/ttyUSB0 or
 * /dev/pts/3. The streams block (reads wait for at least one byte), as AsyncStreams expects.
 * Raises no events.
 */
public class Serial {
    private SerialPort port;

    public void Initialize(String eventName) {
    }

    /** The ports jSerialComm finds: device paths on Linux/macOS (e.g. /dev/ttyUSB0), names on Windows (COM3). */
    public List ListPorts() {
        List list = new List();
        list.Initialize();
        boolean windows = System.getProperty("os.name", "").toLowerCase().contains("win");
        for (SerialPort p : SerialPort.getCommPorts())
            list.Add(windows ? p.getSystemPortName() : p.getSystemPortPath());
        return list;
    }

    public void Open(String portName) throws IOException {
        Close();
        SerialPort p;
        try {
            p = SerialPort.getCommPort(portName);
        } catch (Exception e) {
            throw new IOException("Serial port not found: " + portName, e);
        }
        p.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
        if (!p.openPort())
            throw new IOException("Cannot open serial port: " + portName + " (error " + p.getLastErrorCode() + ")");
        port = p;
    }

    /**
     * @param stopBits 1, 2 or 3 (= 1.5)
     * @param parity 0 none, 1 odd, 2 even, 3 mark, 4 space
     */
    public void SetParams(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        int stop = stopBits == 2 ? SerialPort.TWO_STOP_BITS : stopBits == 3 ? SerialPort.ONE_POINT_FIVE_STOP_BITS : SerialPort.ONE_STOP_BIT;
        if (!port().setComPortParameters(baudRate, dataBits, stop, parity))
            throw new IOException("Cannot set serial port parameters");
    }

    public InputStream GetInputStream() throws IOException {
        return port().getInputStream();
    }

    public OutputStream GetOutputStream() throws IOException {
        return port().getOutputStream();
    }

    /** Closes the port if open; safe to call before Open. */
    public boolean Close() {
        SerialPort p = port;
        port = null;
        return p != null && p.closePort();
    }

    private SerialPort port() throws IOException {
        if (port == null)
            throw new IOException("Serial port is not open.");
        return port;
    }
}
