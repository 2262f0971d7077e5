package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * One socket connection. A thread started by connect reads length-prefixed packets; outgoing
 * packets queue in outQueue for PacketSender.
 */
class SocketSession implements Runnable, ServerConnection  {
    
    private AppHost owner;
    private SocketConnection socketConnection;
    private CountingInputStream dataInputStream;
    private CountingOutputStream dataOutputStream;
    private EventSink listener;
    
    
    public SocketSession(AppHost owner, String url, EventSink listener) {
        this.owner = owner;
        this.url = url;
        this.listener = listener;        
    }

    private PacketSender sender;
    private String url;
    private boolean open;
    /** The reader of the current connection; one a close has replaced leaves the new one alone. */
    private volatile Thread reader;
    private String lastError;
    private boolean firstOpen = true;
            
    private final PacketReader inQueue = new PacketReader();
    private final PacketQueue outQueue = new PacketQueue();
    private long lastActivityTime;
    
    /**
     * open is set before the thread starts, so calls before the next close start no second reader.
     * Both counters only feed log lines.
     */
    public synchronized void connect() {
        if(!open) {
            _openCounter++;
            m_openCounter++;
            m_openTime = System.currentTimeMillis();
            Log.println("opening connection: time="+m_openTime);
            open = true;
            reader = new Thread(this);
            reader.start();
        }
    }
    
    public void run() {
        boolean isFirst = false;
        
        Log.println("******      cSocketCon.run : BEGIN");

        try {
        try {
                    
            Log.println("url: "+url);
                    
            // clean stale
            SocketConnection localSocketConnection = socketConnection;
            // A socket left from an earlier run is closed first; a failure there is only printed.
            socketConnection = null;
            if(localSocketConnection != null) {
                try {
                    localSocketConnection.close();
                } catch(Throwable e) {
                    e.printStackTrace();
                }
            }

            listener.onConnecting(this, url);
            
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            socketConnection = (SocketConnection)Connector.open(url, Connector.READ_WRITE, true);

            // Linger 0 and no send delay, with 64000-byte socket buffers.
            socketConnection.setSocketOption(SocketConnection.LINGER, 0);
            socketConnection.setSocketOption(SocketConnection.KEEPALIVE, 1);
            socketConnection.setSocketOption(SocketConnection.DELAY, 0);
            socketConnection.setSocketOption(SocketConnection.RCVBUF, 64000);
            socketConnection.setSocketOption(SocketConnection.SNDBUF, 64000);
            
            InputStream inputIs = socketConnection.openInputStream();
            DataOutputStream localDataOutputStream = socketConnection.openDataOutputStream();

            // The counting wrappers and the data streams share the same raw streams; this loop
            // reads only through input.
            dataInputStream = new CountingInputStream(inputIs);
            dataOutputStream = new CountingOutputStream(localDataOutputStream);
            DataInputStream input = new DataInputStream(inputIs);
            DataOutputStream output = new DataOutputStream(localDataOutputStream);
            
            sender = new PacketSender(this, outQueue, output);
            
            int len;

            while(open) {
                // Each packet is a two-byte big-endian length (0..65535) and then that many bytes.
                // Length 0 only refreshes lastActivityTime. End of stream throws EOFException,
                // which ends the run.
                len = input.readUnsignedShort();
        
                lastActivityTime = System.currentTimeMillis();

                if(len > 0) {
                    
                    // read struct
                    int offs = 0;
                    int avail = len;
                    int read;
                    byte[] buff = new byte[len];
                    // read may return fewer bytes than asked; -1 means the stream ended inside a
                    // packet.
                    while(avail > 0) {
                        read = input.read(buff, offs, avail);
                        if (read == -1) {
                            throw new EOFException();
                        }
                        offs += read;
                        avail -= read;
                        
                        lastActivityTime = System.currentTimeMillis();
                        
                        // owner.pump runs after every partial read, so large packets do not stall
                        // the owner.
                        owner.pump();
                        Thread.yield();
                    }

                    Packet resp = inQueue.decode(buff);
                    if(resp != null) {
                        // onConnected fires once per run, on the first packet that decodes to
                        // non-null.
                        if(!isFirst) {
                            isFirst = true;
                            listener.onConnected(url);
                        }
                        dispatch(resp);
                    }
                }
                Thread.yield();
            }
            
        } catch (Throwable ex) {

                    lastError = ex.toString();
                    // After close has cleared open, or a later connect has replaced this reader,
                    // errors from the closing socket are neither printed nor reported.
                    if(open && reader == Thread.currentThread()) {
                        Log.println("connection exception: m_openTime="+m_openTime+" m_openCounter="+m_openCounter+" _openCounter="+_openCounter);
                        ex.printStackTrace();
                        listener.onConnectionError(url, ex.toString(), isFirst);
                    }
                } finally {
                    // close runs for the current reader however the loop ends, so the socket is
                    // closed and the session removed from its owner. The check is made under the
                    // lock connect and close take, so a new connection cannot start in between.
                    synchronized(this) {
                        if(reader == Thread.currentThread()) {
                            this.close();
                        }
                    }
                }

        } finally {
            Log.println("******      cSocketCon.run : END");
        }
        
    }
    
    private void dispatch(Packet pkt) {
        if(open) {
            listener.onPacket(this, pkt.getId(), pkt.getData());
        }
    }
    
    /**
     * Guarded by open, so only the first call per run tears down. onDisconnected fires only if a socket
     * existed, and removeSession is always called.
     */
    public synchronized void close() {
        if(open) {

            open = false;

            Log.println("terminate connection: m_openTime="+m_openTime+" m_openCounter="+m_openCounter+" _openCounter="+_openCounter);

        boolean isOpen = (socketConnection != null);
        
        if(sender != null) {
            sender.close();
            sender = null;
        }
        // The streams are closed too: a connection with open streams may stay held.
        if(dataInputStream != null) {
            try {
                dataInputStream.close();
            } catch(Throwable e) {
                e.printStackTrace();
            }
            dataInputStream = null;
        }
        if(dataOutputStream != null) {
            try {
                dataOutputStream.close();
            } catch(Throwable e) {
                e.printStackTrace();
            }
            dataOutputStream = null;
        }
        if(socketConnection != null) {
            try {
                socketConnection.close();
            } catch(Throwable e) {
                e.printStackTrace();
            }
            socketConnection = null;
        }
            inQueue.reset();            
            outQueue.clear();

        if(isOpen) {
            listener.onDisconnected(url);
        }
        
        owner.removeSession(this);
        
        }
    }
    
    public synchronized void onSenderClosed(PacketSender sender) {
        // Only the current sender's closing closes the session; closing of an earlier sender is
        // ignored. The check is made under the lock close takes to drop the sender.
        if(sender == this.sender) {
            close();
        }
        
    }

    public boolean isActive() {
        return (owner.isRunning() && open);
    }
    
    public void setMaxChunk(int maxChunk) {
        outQueue.setMaxChunk(maxChunk);
    }

    
    public void sendHigh(Packet packet) {
        // Enqueue and wake happen under the queue lock so the sender cannot miss the new packet.
        synchronized(outQueue) {
            outQueue.enqueueHigh(packet);
            if(sender != null) {
                sender.wake();
            }
        }
    }
    
    public void sendLow(Packet packet) {
        synchronized(outQueue) {
            outQueue.enqueueLow(packet);
            if(sender != null) {
                sender.wake();
            }
        }
    }
    
    public void sendUrgent(Packet packet) {
        synchronized(outQueue) {
            outQueue.enqueueUrgent(packet);
            if(sender != null) {
                sender.wake();
            }
        }
        
    }
    long m_openTime;
    int m_openCounter;

    public String getLocalAddress() {
        try {
            return socketConnection.getLocalAddress();
        } catch(Throwable e) {
            return null;
        }
    }

    public int getReceived(int channel) {
        return inQueue.getReceived(channel);    
    }
    
    public int getPacketLength(int channel) {
        return inQueue.getBufferLength(channel);    
    }
    int _openCounter;
}
