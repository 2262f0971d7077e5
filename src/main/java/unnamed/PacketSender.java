package unnamed;

import java.io.DataOutputStream;

/**
 * Writer thread of a SocketSession. Waits on the queue while it is empty and writes each frame
 * as a two-byte big-endian length and then the frame. Ends on close or a write error, and then
 * tells the session.
 */
class PacketSender implements Runnable {

    private final SocketSession session;
    private final PacketQueue queue;
    private final DataOutputStream output;
    private volatile boolean running = true;

    public PacketSender(SocketSession session, PacketQueue queue, DataOutputStream output) {
        this.session = session;
        this.queue = queue;
        this.output = output;
        new Thread(this).start();
    }

    public void run() {
        try {
            while(running) {
                byte[] frame;
                synchronized(queue) {
                    while(running && queue.getCount() == 0) {
                        queue.wait();
                    }
                    // A closed sender takes nothing: the queue goes on to the next connection's sender.
                    frame = running ? queue.nextBytes(0) : null;
                }
                if(running && frame != null) {
                    output.writeShort(frame.length);
                    output.write(frame);
                    output.flush();
                }
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
        session.onSenderClosed(this);
    }

    /**
     * Called after a packet is queued.
     */
    public void wake() {
        synchronized(queue) {
            queue.notifyAll();
        }
    }

    public void close() {
        running = false;
        wake();
    }
}
