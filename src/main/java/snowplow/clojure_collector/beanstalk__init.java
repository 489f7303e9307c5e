/*
 * Loads the beanstalk namespace when this class initializes. It first builds the vars and
 * constants, then runs the namespace body under pushed thread bindings, and pops those bindings
 * even when loading fails. The body defines app as a router that answers HEAD requests on "/" with
 * the health check and passes every other request to the core app.
 */
package snowplow.clojure_collector;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

public class beanstalk__init {
    public static Var inNsVar;
    public static AFn nsSymbol;
    public static Var appVar;
    public static Keyword fileKeyword;
    public static Keyword lineKeyword;
    public static Object lineValue;
    public static AFn appMeta;
    public static Var routesVar;
    public static Var makeRouteVar;
    public static Keyword headKeyword;
    public static Var routeCompileVar;
    public static Var coreAppVar;

    static {
        try {
            __init0();
            // Pushes thread bindings for the current namespace and class loader, so the in-ns call
            // inside load changes only this thread's binding. The finally block below pops them
            // again.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("snowplow.clojure_collector.beanstalk__init").getClassLoader());

            try {
                load();
            }
            finally {
                Var.popThreadBindings();
            }

        } catch (Throwable t) {
            // Rethrows the original throwable unchanged, whether it is checked or not, instead of
            // wrapping it.
            throw sneakyThrow(t);
        }
    }

    public static void load() {

        // Switch to the namespace and run its loading function.

        ((IFn) inNsVar.getRawRoot()).invoke(nsSymbol);
        new beanstalk$loading().invoke();

        // app: a HEAD route on "/" combined with the core app's routes.

        appVar.setMeta((IPersistentMap) appMeta);
        // The routes are tried in order, so a HEAD request on "/" reaches beanstalk$health_check
        // before the core app sees it, and all other requests fall through to the core app.
        Object routeFn = ((IFn) routesVar.getRawRoot()).invoke(
            ((IFn) makeRouteVar.getRawRoot()).invoke(
                headKeyword,
                ((IFn) routeCompileVar.getRawRoot()).invoke("/"),
                new beanstalk$health_check()), coreAppVar.getRawRoot());

        appVar.bindRoot(routeFn);

    }

    public static void __init0() {
        inNsVar = RT.var("clojure.core", "in-ns");
        {

            // Namespace symbol carrying its doc string as metadata.

            nsSymbol =
                (Symbol) Symbol.intern(null, "snowplow.clojure-collector.beanstalk").
                withMeta(
                    RT.map(RT.keyword(null, "doc"),
                           "AWS Elastic Beanstalk-specific functionality"));
        }
        {

            // Vars, keywords and metadata used to define app.

            appVar = RT.var("snowplow.clojure-collector.beanstalk", "app");
            fileKeyword = RT.keyword(null, "file");
            lineKeyword = RT.keyword(null, "line");
            lineValue = Integer.valueOf(22);
            // Metadata for app, pairing :line with the value above and :file with the source path.
            appMeta = (AFn)RT.map(lineKeyword, lineValue, fileKeyword, "snowplow/clojure_collector/beanstalk.clj");
            routesVar = RT.var("compojure.core", "routes");
            makeRouteVar = RT.var("compojure.core", "make-route");
            headKeyword = RT.keyword(null, "head");
            routeCompileVar = RT.var("clout.core", "route-compile");
            coreAppVar = RT.var("snowplow.clojure-collector.core", "app");
        }
    }

    /**
     * Casting to the erased type T lets a checked exception leave the static initializer without
     * being declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
