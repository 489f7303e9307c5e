package snowplow.clojure_collector;

import clojure.lang.AFn;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * The namespace's loading function, called by beanstalk__init.load right after in-ns: refers
 * clojure.core and requires the namespaces whose vars load reads.
 */
public final class beanstalk$loading extends AFn {
    /**
     * getRawRoot below reads these vars' root values and ignores any thread binding.
     */
    public static final Var referVar = RT.var("clojure.core", "refer");
    public static final Var requireVar = RT.var("clojure.core", "require");
    public static final Symbol clojureCoreSymbol = Symbol.intern("clojure.core");
    // compojure.core holds routes and make-route, and loads clout.core for route-compile.
    public static final Symbol compojureCoreSymbol = Symbol.intern("compojure.core");
    public static final Symbol collectorCoreSymbol = Symbol.intern("snowplow.clojure-collector.core");

    public Object invoke() {
        // Binds this class's loader so the required namespaces resolve classes through it; the
        // finally below pops it even when a require throws.
        Var.pushThreadBindings(RT.mapUniqueKeys(Compiler.LOADER, getClass().getClassLoader()));
        try {
            ((IFn) referVar.getRawRoot()).invoke(clojureCoreSymbol);
            // Both namespaces load in argument order, and require's result is returned as load's
            // result.
            return ((IFn) requireVar.getRawRoot()).invoke(compojureCoreSymbol, collectorCoreSymbol);
        }
        finally {
            Var.popThreadBindings();
        }
    }
}
