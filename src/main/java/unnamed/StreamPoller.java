package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class StreamPoller extends InputStream implements Runnable
{
    private Object syncLock;
    private Object stateLock;
    private URL url;
    private String path;
    private volatile long sequence;
    private volatile long readOffset;
    private volatile long lastSent;
    private volatile long bytesSent;
    private volatile DataInputStream stream;
    private volatile long pendingSession;
    private volatile int interval;
    private volatile boolean running;
    private volatile long lastSendTime;
    private Thread worker;
    private Vector queue;

    public StreamPoller(final URL url, final String path) {
        this.syncLock = new Object();
        this.stateLock = new Object();
        this.url = url;
        this.path = path;
        this.sequence = (long)(Math.random() * 1.0E9) << 32 | (long)(Math.random() * 1.0E9);
        this.bytesSent = this.sequence;
        this.worker = new Thread(this);
        this.queue = new Vector();
        this.running = false;
    }

    @Override
    public void close() throws IOException {
        (new RuntimeException()).printStackTrace();
        this.running = false;
        if (this.stream != null) {
            this.stream.close();
        }
    }

    private final boolean claimSession(final long sessionId) {
        synchronized (this.stateLock) {
            if (this.pendingSession == 0L || sessionId == this.pendingSession) {
                this.pendingSession = sessionId;
                this.running = true;
                if (this.worker.getState() == Thread.State.NEW)
                    this.worker.start();
                return true;
            }
            this.running = false;
            return false;
        }
    }

    public boolean isRunning() {
        return this.running;
    }

    private final StringBuffer urlFor(final String command) {
        return new StringBuffer(this.path).append(StringTable.get(2453)).append(command).append(StringTable.get(17312));
    }

    private final String buildHeartbeatUrl() {
        final StringBuffer buffer = this.urlFor(StringTable.get(23722));
        this.appendHexByte(buffer, (byte)0);
        this.appendHexLong(buffer, this.sequence);
        return buffer.toString();
    }

    private final String buildSendUrl(final short length, final byte[] data) {
        final long sequence = this.sequence;
        this.lastSent = sequence;
        final StringBuffer buffer = this.urlFor(StringTable.get(23712));
        this.appendHexLong(buffer, this.pendingSession);
        this.appendHexLong(buffer, sequence);
        this.appendHexLong(buffer, this.bytesSent);
        this.appendHexShort(buffer, length);
        for (int i = 0; i < length; ++i) {
            this.appendHexByte(buffer, data[i]);
        }
        return buffer.toString();
    }

    // Encodes each nibble as a letter from 'A' to 'P'.
    private final void appendHexByte(final StringBuffer sb, final byte value) {
        sb.append((char)(65 + (value >> 4 & 0xF)));
        sb.append((char)(65 + (value & 0xF)));
    }

    private final void appendHexShort(final StringBuffer sb, final short value) {
        this.appendHexByte(sb, (byte)(value >> 8));
        this.appendHexByte(sb, (byte)value);
    }

    private final void appendHexLong(final StringBuffer sb, final long value) {
        for (int i = 56; i >= 0; i -= 8) {
            this.appendHexByte(sb, (byte)(value >>> i));
        }
    }

    public boolean connect() {
        return this.openSession(true);
    }

    private final boolean openSession(final boolean readInterval) {
        synchronized (this.stateLock) {
            try {
                final URL url = new URL(this.url, this.buildHeartbeatUrl());
                this.stream = new DataInputStream(url.openStream());
                if (this.stream.read() == 1) {
                    if (readInterval) {
                        this.interval = this.stream.readInt();
                        this.stream.read();
                    }
                    if (this.claimSession(this.stream.readLong())) {
                        this.readOffset = this.stream.readLong();
                    }
                }
                else {
                    this.running = false;
                }
            }
            catch (Exception ex) {
                ClientApplet.appendLog(StringTable.get(23686) + ex.toString());
            }
            return this.isRunning();
        }
    }

    public int read() throws IOException {
        synchronized (this.stateLock) {
            if (this.isRunning()) {
                int value;
                // Bytes before the current sequence were already delivered and are skipped.
                while ((value = this.stream.read()) >= 0) {
                    if (this.readOffset == this.sequence) {
                        ++this.readOffset;
                        ++this.sequence;
                        return value;
                    }
                    ++this.readOffset;
                    if (!this.isRunning() || value < 0) {
                        return -1;
                    }
                }
                this.openSession(false);
                return this.read();
            }
            return -1;
        }
    }

    private final void sendChunk() throws IOException, MalformedURLException {
        final byte[] data = (byte[])this.queue.elementAt(0);
        this.queue.removeElementAt(0);
        int remaining = data.length;
        do {
            final int chunk = Math.min(remaining, 2048);
            final String spec = this.buildSendUrl((short)chunk, data);
            System.arraycopy(data, chunk, data, 0, remaining - chunk);
            remaining -= chunk;
            final URL url = new URL(this.url, spec);
            final DataInputStream dataInputStream = new DataInputStream(url.openStream());
            final int status = dataInputStream.read();
            if (status == 1) {
                this.lastSendTime = System.currentTimeMillis();
                this.bytesSent += chunk;
                dataInputStream.close();
            }
            else {
                System.out.println(StringTable.get(23677) + status);
                this.close();
                dataInputStream.close();
                remaining = 0;
            }
        } while (remaining > 0);
    }

    private final void pause(final int millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex) {}
    }

    public void run() {
        try {
            while (this.isRunning()) {
                if (this.queue.size() == 0) {
                    this.pause(1000);
                }
                else {
                    this.sendChunk();
                }
                if (this.needsHeartbeat()) {
                    this.requestHeartbeat();
                }
            }
        }
        catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                this.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private final boolean hasNewData() {
        return this.sequence > this.lastSent;
    }

    private final boolean isStale() {
        return System.currentTimeMillis() - this.lastSendTime > 240000L;
    }

    private final boolean needsHeartbeat() {
        return this.sequence - this.lastSent > this.interval || (this.hasNewData() && this.isStale());
    }

    private final void requestHeartbeat() {
        this.enqueue(new byte[0]);
    }

    public void enqueue(final byte[] data) {
        synchronized (this.syncLock) {
            this.queue.addElement(data);
            this.worker.interrupt();
        }
    }
}
