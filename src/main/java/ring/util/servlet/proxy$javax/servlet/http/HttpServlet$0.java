/*
 * Sends each overridable servlet callback to a function stored under that method's name in a
 * swappable map, and falls back to the HttpServlet behaviour when no function is stored under that
 * name. The map is set through the IProxy methods and read again on every call, so a replaced map
 * takes effect at the next call. Each mapped function gets this instance first, then the method's
 * own arguments, and its result is cast to the method's return type. Overloads share one key, so a
 * function stored under "init", "log" or "service" must accept each argument count those overloads
 * pass.
 */
package ring.util.servlet.proxy$javax.servlet.http;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpServlet$0 extends HttpServlet implements IProxy {
    /**
     * Maps method-name strings to functions. It is volatile so that a map swapped in on one thread
     * is seen by request threads at their next lookup, and it stays null until
     * __initClojureFnMappings runs.
     */
    private volatile IPersistentMap fnMap;

    /**
     * Replaces the whole map, and must run before __updateClojureFnMappings, which calls a method
     * on the current map.
     */
    public void __initClojureFnMappings(IPersistentMap m) {
        fnMap = m;
    }

    /**
     * Conses m onto the current map, so its entries join the existing ones and replace any entries
     * with the same key.
     */
    public void __updateClojureFnMappings(IPersistentMap m) {
        fnMap = (IPersistentMap) fnMap.cons(m);
    }

    public IPersistentMap __getClojureFnMappings() {
        return fnMap;
    }

    /**
     * When "init" is mapped, only the function receives the config and super.init(config) is
     * skipped. Otherwise GenericServlet stores the config and then calls the no-argument init
     * below, which looks up "init" again.
     */
    public void init(final ServletConfig config) throws ServletException {
        Object fn = RT.get(fnMap, "init");
        if (fn != null)
            ((IFn) fn).invoke(this, config);
        else
            super.init(config);
    }

    public void log(final String message) {
        Object fn = RT.get(fnMap, "log");
        if (fn != null)
            ((IFn) fn).invoke(this, message);
        else
            super.log(message);
    }

    /**
     * The function's result is cast to Boolean and unboxed, so it must return a Boolean and not
     * nil or another type.
     */
    public boolean equals(final Object other) {
        Object fn = RT.get(fnMap, "equals");
        return fn != null ? ((Boolean) ((IFn) fn).invoke(this, other)).booleanValue() : super.equals(other);
    }

    public Enumeration getInitParameterNames() {
        Object fn = RT.get(fnMap, "getInitParameterNames");
        return fn != null ? (Enumeration) ((IFn) fn).invoke(this) : super.getInitParameterNames();
    }

    public String getInitParameter(final String name) {
        Object fn = RT.get(fnMap, "getInitParameter");
        return fn != null ? (String) ((IFn) fn).invoke(this, name) : super.getInitParameter(name);
    }

    public void doOptions(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        Object fn = RT.get(fnMap, "doOptions");
        if (fn != null)
            ((IFn) fn).invoke(this, request, response);
        else
            super.doOptions(request, response);
    }

    public void service(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        Object fn = RT.get(fnMap, "service");
        if (fn != null)
            ((IFn) fn).invoke(this, request, response);
        else
            super.service(request, response);
    }

    public void doDelete(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        Object fn = RT.get(fnMap, "doDelete");
        if (fn != null)
            ((IFn) fn).invoke(this, request, response);
        else
            super.doDelete(request, response);
    }

    /**
     * Shares the "init" key with init(ServletConfig), but here the function is called with only
     * this, so it must also accept a single argument.
     */
    public void init() throws ServletException {
        Object fn = RT.get(fnMap, "init");
        if (fn != null)
            ((IFn) fn).invoke(this);
        else
            super.init();
    }

    public String toString() {
        Object fn = RT.get(fnMap, "toString");
        return fn != null ? (String) ((IFn) fn).invoke(this) : super.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        Object fn = RT.get(fnMap, "clone");
        return fn != null ? ((IFn) fn).invoke(this) : super.clone();
    }

    public void doTrace(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        Object fn = RT.get(fnMap, "doTrace");
        if (fn != null)
            ((IFn) fn).invoke(this, request, response);
        else
            super.doTrace(request, response);
    }

    /**
     * Any Number result is narrowed with intValue, so a Long of 4294967297 becomes 1.
     */
    public int hashCode() {
        Object fn = RT.get(fnMap, "hashCode");
        return fn != null ? ((Number) ((IFn) fn).invoke(this)).intValue() : super.hashCode();
    }

    public ServletContext getServletContext() {
        Object fn = RT.get(fnMap, "getServletContext");
        return fn != null ? (ServletContext) ((IFn) fn).invoke(this) : super.getServletContext();
    }

    /**
     * The function may return any Number, and longValue widens an Integer 1000 to 1000L. The
     * HttpServlet default returns a negative value, which means no modification time is known.
     */
    public long getLastModified(final HttpServletRequest request) {
        Object fn = RT.get(fnMap, "getLastModified");
        return fn != null ? ((Number) ((IFn) fn).invoke(this, request)).longValue() : super.getLastModified(request);
    }

    public void destroy() {
        Object fn = RT.get(fnMap, "destroy");
        if (fn != null)
            ((IFn) fn).invoke(this);
        else
            super.destroy();
    }

    public void doPut(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        Object fn = RT.get(fnMap, "doPut");
        if (fn != null)
            ((IFn) fn).invoke(this, request, response);
        else
            super.doPut(request, response);
    }

    public String getServletName() {
        Object fn = RT.get(fnMap, "getServletName");
        return fn != null ? (String) ((IFn) fn).invoke(this) : super.getServletName();
    }

    /**
     * This is the entry point the container calls. When "service" is unmapped, HttpServlet casts
     * to the HTTP types and calls the service overload above, which checks "service" again and
     * then dispatches by HTTP method to doGet, doPost and the rest, each also checked in the map.
     * For example, a GET with only "doGet" mapped misses both service lookups, and then the doGet
     * function runs with this, request and response.
     */
    public void service(final ServletRequest request, final ServletResponse response)
            throws ServletException, IOException {
        Object fn = RT.get(fnMap, "service");
        if (fn != null)
            ((IFn) fn).invoke(this, request, response);
        else
            super.service(request, response);
    }

    /**
     * Shares the "log" key with log(String), so the function must also accept three arguments.
     */
    public void log(final String message, final Throwable throwable) {
        Object fn = RT.get(fnMap, "log");
        if (fn != null)
            ((IFn) fn).invoke(this, message, throwable);
        else
            super.log(message, throwable);
    }

    public String getServletInfo() {
        Object fn = RT.get(fnMap, "getServletInfo");
        return fn != null ? (String) ((IFn) fn).invoke(this) : super.getServletInfo();
    }

    public ServletConfig getServletConfig() {
        Object fn = RT.get(fnMap, "getServletConfig");
        return fn != null ? (ServletConfig) ((IFn) fn).invoke(this) : super.getServletConfig();
    }

    public void doPost(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        Object fn = RT.get(fnMap, "doPost");
        if (fn != null)
            ((IFn) fn).invoke(this, request, response);
        else
            super.doPost(request, response);
    }

    public void doHead(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        Object fn = RT.get(fnMap, "doHead");
        if (fn != null)
            ((IFn) fn).invoke(this, request, response);
        else
            super.doHead(request, response);
    }

    public void doGet(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        Object fn = RT.get(fnMap, "doGet");
        if (fn != null)
            ((IFn) fn).invoke(this, request, response);
        else
            super.doGet(request, response);
    }
}
