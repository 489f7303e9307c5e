/*
 * Runs the collector over real HTTP in embedded Jetty and checks the three routes: HEAD / answers
 * 200, GET /collect answers a GIF pixel, and other paths answer 404. Each test builds a servlet,
 * either the compiled servlet class or an HttpServlet proxy whose service method comes from ring's
 * make-service-method over the beanstalk app. serve starts Jetty with that servlet and returns a
 * base URL, and the test sends requests to it. The server field holds the running Jetty between
 * serve and the @After stop.
 */
package snowplow.clojure_collector;

import static org.junit.Assert.assertEquals;

import clojure.java.api.Clojure;
import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.RT;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Test;

import ring.util.servlet.proxy$javax.servlet.http.HttpServlet$0;

/** Each job over HTTP, with the servlet in embedded Jetty as web.xml maps it. */
public class CollectorServletTest {
    /**
     * init-proxy replaces a proxy's whole method map, while update-proxy merges new entries into
     * the existing one.
     */
    private static final IFn initProxy = Clojure.var("clojure.core", "init-proxy");
    private static final IFn updateProxy = Clojure.var("clojure.core", "update-proxy");

    private Server server;

    /** Serves holder at /* on a free port and returns the base URL. */
    private String serve(ServletHolder holder) throws Exception {
        // Port 0 lets the OS choose a free port, which is read back from the first connector after
        // start, so tests never need a fixed port.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(holder, "/*");
        server.setHandler(context);
        server.start();
        return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    private String serveCollector() throws Exception {
        return serve(new ServletHolder(servlet.class));
    }

    @After
    public void stop() throws Exception {
        // The field is still null when a test fails before serve runs.
        if (server != null)
            server.stop();
    }

    private static HttpURLConnection request(String method, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        return connection;
    }

    /** Asserts that GET /collect answers the GIF pixel. */
    private static void assertPixel(String base) throws IOException {
        HttpURLConnection connection = request("GET", base + "/collect?e=pv&page=home");
        assertEquals(200, connection.getResponseCode());
        assertEquals("image/gif", connection.getContentType());
        try (InputStream body = connection.getInputStream()) {
            // A GIF file starts with a six-byte signature; the test expects one read call to
            // return all six bytes.
            byte[] header = new byte[6];
            assertEquals(6, body.read(header));
            assertEquals("GIF89a", new String(header, StandardCharsets.US_ASCII));
        }
    }

    /** The HttpServlet proxy with the beanstalk app's service method, as README shows. */
    private static HttpServlet$0 proxiedCollector() {
        IFn require = Clojure.var("clojure.core", "require");
        // The namespaces must be loaded before the app and make-service-method vars are looked up,
        // or those vars would have no value.
        require.invoke(Clojure.read("ring.util.servlet"), Clojure.read("snowplow.clojure-collector.beanstalk"));
        Object app = RT.var("snowplow.clojure-collector.beanstalk", "app").deref();
        Object service = Clojure.var("ring.util.servlet", "make-service-method").invoke(app);
        HttpServlet$0 proxied = new HttpServlet$0();
        // The map keys are method-name strings, and each function gets the proxy itself as its
        // first argument.
        initProxy.invoke(proxied, RT.map("service", service));
        return proxied;
    }

    @Test
    public void headRootAnswersHealthCheck() throws Exception {
        assertEquals(200, request("HEAD", serveCollector() + "/").getResponseCode());
    }

    @Test
    public void collectAnswersPixel() throws Exception {
        assertPixel(serveCollector());
    }

    @Test
    public void otherRequestsAnswerNotFound() throws Exception {
        assertEquals(404, request("GET", serveCollector() + "/nope").getResponseCode());
    }

    @Test
    public void proxyServesCollect() throws Exception {
        assertPixel(serve(new ServletHolder(proxiedCollector())));
    }

    @Test
    public void proxyUpdatesAndFallsBackToHttpServlet() throws Exception {
        HttpServlet$0 proxied = proxiedCollector();
        // Proxy functions take the proxy as their first argument, which is why invoke has a self
        // parameter here.
        updateProxy.invoke(proxied, RT.map("getServletInfo", new AFn() {
            public Object invoke(Object self) {
                return "collector";
            }
        }));
        assertEquals("collector", proxied.getServletInfo());
        assertPixel(serve(new ServletHolder(proxied)));
        // serve overwrites the server field, so without this call the first Jetty would never be
        // stopped.
        stop();

        HttpServlet$0 unserved = new HttpServlet$0();
        // An empty map sets no overrides, so requests fall through to HttpServlet's own handling,
        // where the default doGet answers 405 to an HTTP/1.1 GET.
        initProxy.invoke(unserved, RT.map());
        assertEquals(405, request("GET", serve(new ServletHolder(unserved)) + "/collect").getResponseCode());
    }
}
