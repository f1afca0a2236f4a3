// Stand-in servers' entry point: starts the app's backend (BackendServer, 127.0.0.1:8080) and
// Google's web APIs (GoogleServer, 127.0.0.1:80 http and 127.0.0.1:443 https) in this JVM. Host
// names reach them through -Djdk.net.hosts.file=stubs/hosts.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServers {

    private static final List<HttpServer> servers = new ArrayList<>();

    private StubServers() {
    }

    /**
     * Starts the three servers once; later calls do nothing. Throws IllegalStateException when a
     * port cannot be bound or the key store (system property stub.keystore, default
     * target/google-stub.p12) cannot be read. They listen on the loopback address given by the
     * system property stub.address (default 127.0.0.1), so that runs in parallel can each have their own.
     */
    public static synchronized void start() {
        if (!servers.isEmpty())
            return;
        String keyStore = System.getProperty("stub.keystore", "target/google-stub.p12");
        try {
            InetAddress loopback = InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1"));
            servers.add(BackendServer.create(new InetSocketAddress(loopback, 8080)));
            servers.add(GoogleServer.createHttp(new InetSocketAddress(loopback, 80)));
            servers.add(GoogleServer.createHttps(new InetSocketAddress(loopback, 443), keyStore));
        } catch (IOException | GeneralSecurityException e) {
            for (HttpServer server : servers)
                server.stop(0);
            servers.clear();
            throw new IllegalStateException("stub servers could not start: " + e, e);
        }
        // Daemon threads, so a test JVM can end while the servers run.
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        for (HttpServer server : servers)
            server.setExecutor(executor);
        // Each server's dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread starter = new Thread(() -> servers.forEach(HttpServer::start), "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the stub servers", e);
        }
    }

    /** Starts the servers and waits until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        String address = System.getProperty("stub.address", "127.0.0.1");
        System.out.println("Stub servers running: backend on " + address + ":8080, Google on " + address + ":80 and " + address + ":443");
        new CountDownLatch(1).await();
    }
}
